/*
 * Builds the approval change-detail data for the custom control "hspmauditcuscontrol" and writes
 * the approver's per-field reject status and reason back into the form's "entryentity" rows. The
 * load path runs initLoadEntryData, then doLoadData. It drops first-submit rows, decides whether
 * reasons are editable, orders rows by a configured or default sort, and groups them by entity
 * name and then data id. It orders the entity groups by page embed sequence and builds header and
 * table maps for every data id. doCustomEvent handles two control events: "showFile" opens the
 * attachment modal, and "submitData" copies status and reason from the control's JSON back into
 * rows matched by id. All of this relies on the view and event passed to the three-argument
 * constructor.
 */
package kd.hr.hspm.business.approval;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.reform.fileconfig.PageAnalysisService;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.sdk.hr.hspm.business.extpoint.approval.ApprovalMulLineTableOrderSupport;
import kd.sdk.hr.hspm.business.extpoint.file.EmployeeBillEventArgs;
import kd.sdk.hr.hspm.business.extpoint.file.MobileBillDetailExtUtil;
import kd.sdk.hr.hspm.business.internal.ValueConvertSupport;
import kd.sdk.hr.hspm.common.enums.FieldTypeEnum;
import kd.sdk.hr.hspm.common.enums.OrderEnum;
import kd.sdk.hr.hspm.common.utils.CommonUtil;

/**
 * 审批变动详情 (兼容PC和移动端)
 */
public class ApprovalInfoDetailService {

    /**
     * Form whose model supplies "entryentity" and the data entity, and whose control receives the
     * built map; only the three-argument constructor sets it.
     */
    private IFormView view;
    /**
     * Control event whose key, name and JSON argument string select and feed the handlers in
     * doCustomEvent.
     */
    private CustomEventArgs event;
    /**
     * When false, a failure in setPageAuditInfoToDbEntry is only logged and flagged in the page
     * cache, and the caller continues.
     */
    private boolean throwSaveException; // 保存异常时是否抛出异常
    /**
     * Copied into every table row as "isedit"; starts true and only canEditRejectInfo sets it
     * false, so it must run before any row map is built.
     */
    private boolean canEdit = true;

    // 审批流详情字段列头
    private static final String FIRST_GROUP = ResManager.loadKDString("字段分类", "ApprovalInfoDetailService_0", "hr-hspm-business", new Object[0]);

    private static final String DISPLAY_NAME = ResManager.loadKDString("字段名称", "ApprovalInfoDetailService_1", "hr-hspm-business", new Object[0]);

    private static final String OLD_VALUE = ResManager.loadKDString("变更前", "ApprovalInfoDetailService_2", "hr-hspm-business", new Object[0]);

    private static final String NEW_VALUE = ResManager.loadKDString("变更后", "ApprovalInfoDetailService_3", "hr-hspm-business", new Object[0]);

    /**
     * Header for the "status" column, which holds each row's boolean reject flag as built in
     * addTableItem.
     */
    private static final String STATUS = ResManager.loadKDString("不通过", "ApprovalInfoDetailService_4", "hr-hspm-business", new Object[0]);

    private static final String REASON = ResManager.loadKDString("不通过理由", "ApprovalInfoDetailService_5", "hr-hspm-business", new Object[0]);

    private static final Log LOG = LogFactory.getLog(ApprovalInfoDetailService.class);

    /**
     * Leaves view and event null, so only the three-argument constructor yields an instance that
     * can load data or handle events.
     */
    public ApprovalInfoDetailService() {
    }

    /**
     * The throwSaveException flag chooses between rethrowing as a business exception and silently
     * flagging failure when the submit handler fails.
     */
    public ApprovalInfoDetailService(IFormView view, CustomEventArgs event, boolean throwSaveException) {
        this.view = view;
        this.event = event;
        this.throwSaveException = throwSaveException;
    }

    /**
     * Fills the custom control from the current "entryentity" rows; it does nothing when there are
     * no rows or all are first-submit rows.
     */
    public void initLoadEntryData() {
        doLoadData();
    }

    /**
     * Events from other controls are ignored. For "showFile" the arguments are a JSON array and
     * only its first element is used. An empty array passes an empty map, which leaves "fieldtype"
     * null in showAttachment.
     */
    public void doCustomEvent() {
        String eventKey = event.getKey();
        if ("hspmauditcuscontrol".equals(eventKey)) {
            String eventName = event.getEventName();
            String eventArgs = event.getEventArgs();
            if ("showFile".equals(eventName)) {
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) SerializationUtils.fromJsonString(eventArgs, List.class);
                Map<String, Object> showMap = new HashMap<>(16);
                if (!CollectionUtils.isEmpty(dataList)) {
                    showMap = dataList.get(0);
                }
                showAttachment(view, showMap);
            } else if ("submitData".equals(eventName)) {
                this.setPageAuditInfoToDbEntry();
            }
        }
    }

    /**
     * Keys match those that addTableItem puts in each row map, so the client can pair column
     * headers with cell values; "number" is headed by a literal "#".
     */
    private Map<String, String> getAuditTitle() {
        Map<String, String> headMap = new HashMap<>(16);
        headMap.put("number", "#");
        headMap.put("displayname", DISPLAY_NAME);
        headMap.put("oldvalue", OLD_VALUE);
        headMap.put("newvalue", NEW_VALUE);
        headMap.put("status", STATUS);
        headMap.put("reason", REASON);
        headMap.put("firstgroup", FIRST_GROUP);
        return headMap;
    }

    /**
     * 兼容pc与移动端
     */
    private void setPageAuditInfoToDbEntry() {
        // The expected payload mirrors what doLoadData sent:
        // {"list":[{"dataSource":[{"tableContent":[{"id":"…","status":…,"reason":…}]}]}]}. Any
        // exception is caught below and recorded as page cache "success" = "0".
        try {
            String eventArgs = event.getEventArgs();
            LOG.info("ApprovalInfoDetailService##auditBill#start_beforeSubmit-->{}", event.getEventName());
            Map<String, Object> dataMap = (Map<String, Object>) SerializationUtils.fromJsonString(eventArgs, Map.class);
            if (HRMapUtils.isEmpty(dataMap)) {
                LOG.error("ApprovalInfoDetailService##get_control_map_data#null");
                return;
            }
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) dataMap.get("list");
            if (CollectionUtils.isEmpty(dataList)) {
                LOG.error("ApprovalInfoDetailService##get_control_map_list_data#null");
                return;
            }
            // Flattens every data-id card of every entity group into one list, so rows from all
            // groups are matched in a single pass.
            List<Map<String, Object>> dataSourceList = dataList.stream().map(tmp -> (List<Map<String, Object>>) tmp.get("dataSource")).flatMap(Collection::stream).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(dataSourceList)) {
                LOG.error("ApprovalInfoDetailService##get_control_map_dataSourceList_data#null");
                return;
            }
            List<Map<String, Object>> paramEntryList = dataSourceList.stream().map(tmp -> (List<Map<String, Object>>) tmp.get("tableContent")).flatMap(Collection::stream).collect(Collectors.toList());
            // Row ids arrive as strings because addTableItem stores entryDy.getString("id"), so
            // they are parsed back to long; on a duplicate id the first map wins.
            Map<Long, Map<String, Object>> entryIdMap = paramEntryList.stream().collect(Collectors.toMap(tmp -> Long.parseLong((String) tmp.get("id")), tmp -> tmp, (k1, k2) -> k1));
            DynamicObjectCollection entryDys = view.getModel().getEntryEntity("entryentity");
            if (CollectionUtils.isEmpty(entryDys)) {
                LOG.error("ApprovalInfoDetailService##data_base_entryentity#null");
                return;
            }
            // Built only for the log line below and has no effect on the saved values.
            List<String> paramData = paramEntryList.stream().map(tmp -> tmp.get("id") + "_" + tmp.get("status") + "_" + tmp.get("reason"))
                    .collect(Collectors.toList());
            LOG.info("ApprovalInfoDetailService##front_paramData_{}", paramData);
            // Model rows whose id is absent from the payload keep their current status and reason.
            for (DynamicObject entryDy : entryDys) {
                long entryId = entryDy.getLong("id");
                Map<String, Object> paramMap = entryIdMap.get(entryId);
                if (HRMapUtils.isNotEmpty(paramMap)) {
                    entryDy.set("status", paramMap.get("status"));
                    entryDy.set("reason", paramMap.get("reason"));
                }
            }
            // Refreshes the model's entry cache first and then the client view, so both show the
            // values just set.
            view.getModel().updateEntryCache(entryDys);
            view.updateView("entryentity");
        } catch (Exception ex) {
            // A cached "0" lets later page logic see that the submit step failed even when no
            // exception is rethrown.
            view.getPageCache().put("success", "0");
            LOG.error("ApprovalInfoDetailService#setPageAuditInfoToDbEntry_error", ex);
            if (throwSaveException) {
                throw new KDBizException(ResManager.loadKDString("程序异常。", "ApprovalInfoDetailService_9", "hr-hspm-business", new Object[0]));
            }
        }
    }

    /**
     * Works on a copy so that adding "fieldtype" and "extrainfo" leaves the caller's map
     * untouched. The controltype values are the ones written by getImageField, getAttachmentField
     * and getAttachmentPanel. "attachmentfield" also gets extrainfo "bd_attachment", mirroring the
     * check in getOldAndNewValue. Any other controltype gives a null fieldtype.
     */
    private void showAttachment(IFormView view, Map<String, Object> paramMap) {
        Map<String, Object> showMap = new HashMap<>(16);
        showMap.putAll(paramMap);
        String controlType = (String) paramMap.get("controltype");
        String fieldType = null;
        if ("attachmentpanel".equals(controlType)) {
            fieldType = FieldTypeEnum.ATTACHMENT.getType();
        } else if ("image".equals(controlType)) {
            fieldType = FieldTypeEnum.PICTURE.getType();
        } else if ("attachmentfield".equals(controlType)) {
            fieldType = FieldTypeEnum.ATTACHMENT.getType();
            showMap.put("extrainfo", "bd_attachment");
        }
        showMap.put("fieldtype", fieldType);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hspm_approval_attachment");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("data", showMap);
        // "key" carries the raw stored value: the attachment id list, panel value or image path.
        formShowParameter.setCustomParam("key", paramMap.get("value"));
        view.showForm(formShowParameter);
    }

    private void doLoadData() {
        DynamicObjectCollection entryDys = view.getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(entryDys)) {
            return;
        }
        // 过滤掉初次提交的那条数据
        List<DynamicObject> submitEntryDys = entryDys.stream().filter(dy -> !dy.getBoolean("isfirstsubmit")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(submitEntryDys)) {
            return;
        }
        // Must precede row building, because addTableItem reads canEdit into every row.
        canEditRejectInfo();
        // Rows are sorted before grouping; the records of an entity keep that order, and the order
        // of entity groups is set separately by sortInfoGroupByHomeIndex.
        List<DynamicObject> sortedDynList = sortMulLineTableByCreateTimeOrExt(submitEntryDys);
        Map<String, Map<Long, List<DynamicObject>>> groupMap = sortedDynList.stream().collect(
                Collectors.groupingBy(dy -> {
                    // key -> entityName
                    return dy.getString("entityname");
                }, Collectors.groupingBy(dy -> {
                    // key -> dataid, in the sorted order of the records
                    return dy.getLong("dataid");
                }, LinkedHashMap::new, Collectors.toList())));

        // Returns a LinkedHashMap, so the forEach below emits entity groups in page embed order.
        Map<String, Map<Long, List<DynamicObject>>> sortGroupMap = sortInfoGroupByHomeIndex(groupMap);

        List<Map<String, Object>> retList = new ArrayList<>(10);
        List<Map<String, Object>> entityList = CommonUtil.listAllConfig();
        sortGroupMap.forEach((entityName, groupValue) -> {
            // 主数据name，非实体name
            String originName = CommonUtil.getOriginNumber(entityName, entityList);
            Map<String, Object> infoGroupMap = new HashMap<>(16);
            // Ends as the "firstgroup" of the last non-empty data-id group, and stays "" if every
            // group is empty; it becomes the entity card's title.
            String name = "";
            List<Map<String, Object>> groupContentList = new ArrayList<>(10);
            for (Map.Entry<Long, List<DynamicObject>> entries : groupValue.entrySet()) {
                List<DynamicObject> currentGroupDys = entries.getValue();
                if (CollectionUtils.isEmpty(currentGroupDys)) {
                    continue;
                }
                DynamicObject firstDy = currentGroupDys.get(0);
                name = firstDy.getString("firstgroup");
                Map<String, Object> dataSourceMap = new HashMap<>(16);
                // Each data id becomes one card: a header with status, title and summary, then its
                // field rows, then the data id itself.
                dataSourceMap.put("headerInfo", addTableHeadItem(currentGroupDys));
                dataSourceMap.put("tableContent", buildEntryFields(originName, currentGroupDys));
                dataSourceMap.put("dataid", entries.getKey());
                groupContentList.add(dataSourceMap);
            }
            infoGroupMap.put("dataSource", groupContentList);
            infoGroupMap.put("itemName", entityName);
            infoGroupMap.put("title", name);
            retList.add(infoGroupMap);
        });
        // If the form has no such control, the built list is discarded and nothing is shown.
        CustomControl customButtonControl = (CustomControl) this.view.getControl("hspmauditcuscontrol");
        if (customButtonControl != null) {
            Map<String, Object> retMap = new HashMap<>(4);
            retMap.put("list", retList);
            retMap.put("tableDescriptionInfo", getAuditTitle());
            customButtonControl.setData(retMap);
        }
    }

    /**
     * 判断拒绝理由是否可填写
     */
    private void canEditRejectInfo() {
        // Without a data entity the flag keeps its default of true.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        if (dataEntity == null) {
            return;
        }
        IEmployeeApplicationService applicationService = IEmployeeApplicationService.getInstance();
        long employeeId = dataEntity.getLong("employee.id");
        long currUserId = RequestContext.get().getCurrUserId();
        // The employee's linked system users; with none, the current user cannot be that employee
        // and editing stays allowed.
        List<Long> sysUserId = applicationService.getSysUserId(Collections.singletonList(employeeId));
        if (CollectionUtils.isEmpty(sysUserId)) {
            return;
        }
        // 我的档案不允许审批时填写拒绝意见
        if (sysUserId.contains(currUserId)) {
            // Reasons become read-only only when the current user is the employee and the view two
            // levels up is the "hspm_myermanfilereform" entity.
            IFormView parentView = view.getParentViewNoPlugin();
            if (parentView == null) {
                return;
            }
            IFormView homeView = parentView.getParentViewNoPlugin();
            if (homeView != null && "hspm_myermanfilereform".equals(homeView.getEntityId())) {
                this.canEdit = false;
            }
        }
    }

    /**
     * Orders entity groups by the "embedseq" that the page configuration gives each
     * "sourcenumber". Entities with no sequence go last, and ties keep input order because the
     * stream sort is stable. Example: sequences {A:3, B:1} with keys A, B, C yield B, A, C.
     */
    private Map<String, Map<Long, List<DynamicObject>>> sortInfoGroupByHomeIndex(Map<String, Map<Long, List<DynamicObject>>> groupMap) {

        if (HRMapUtils.isEmpty(groupMap)) {
            return groupMap;
        }
        DynamicObjectCollection pageDys = new DynamicObjectCollection();
        PageAnalysisService service = new PageAnalysisService();
        // pageDys is passed in empty and filled by the call as an output collection.
        service.analysisPageEntityType(null,"hspm_ermanfilemob","hspm_myermanfilereform",pageDys,true);

        Map<String, Integer> sortMap = new HashMap<>(16);
        if (!CollectionUtils.isEmpty(pageDys)) {
            // If a source number appears twice, the first embed sequence is kept.
            sortMap = pageDys.stream().collect(Collectors.toMap(dy -> dy.getString("sourcenumber"), dy -> dy.getInt("embedseq"), (k1, k2) -> k1));
        }

        // Copy needed because sortMap is reassigned and lambdas require an effectively final
        // variable.
        Map<String, Integer> finalSortMap = sortMap;

        return groupMap.entrySet().stream().sorted((entry1, entry2) -> {
            String key1 = entry1.getKey();
            String key2 = entry2.getKey();
            Integer value1 = finalSortMap.get(key1);
            Integer value2 = finalSortMap.get(key2);
            if (value1 == null && value2 == null) {
                return 0;
            } else if (value1 == null) {
                return 1;
            } else if (value2 == null) {
                return -1;
            }
            return value1.compareTo(value2);
        }).collect(LinkedHashMap::new, (map, entry) -> map.put(entry.getKey(), entry.getValue()), HashMap::putAll);
    }

    /**
     * For each entity name it queries that entity's "id" values for the rows' data ids, ordered by
     * the extension-configured order string or the OrderEnum default. Rows whose data id is
     * missing from the result come first, then each returned id's rows in query order. All rows of
     * one data id always stay together as a block.
     */
    private List<DynamicObject> sortMulLineTableByCreateTimeOrExt(List<DynamicObject> dynamicObjects) {
        List<DynamicObject> sortedDynList = Lists.newArrayListWithExpectedSize(dynamicObjects.size());
        // 查询业务扩展配置,获取配置子单实体所要排序的字段名
        Map<String, String> entityNameVsOrderStrMap = ApprovalMulLineTableOrderSupport.treatExtOrderParam();
        // 将主单据下的字单归类(根据实体名称)
        Map<String, List<DynamicObject>> entityNameVsDynListMap = dynamicObjects.stream().collect(Collectors.groupingBy(dyn -> dyn.getString("entityname")));
        Set<Map.Entry<String, List<DynamicObject>>> entries = entityNameVsDynListMap.entrySet();
        for (Map.Entry<String, List<DynamicObject>> entry : entries) {
            String entityName = entry.getKey();
            List<DynamicObject> dynList = entry.getValue();
            // 将每个字单下所需审批的单据数据归类(根据数据id)
            Map<Long, List<DynamicObject>> dataIdVsDynListMap = dynList.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("dataid")));
            // Holds one entry per row, so an id repeats when a record has several changed fields;
            // the "in" filter tolerates the repeats.
            List<Long> dataIdList = dynList.stream().map(dyn -> dyn.getLong("dataid")).collect(Collectors.toList());
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
            QFilter idFilter = new QFilter("id", "in", dataIdList);
            // The extension configuration wins over the default order for the same entity name.
            String defaultOrderStr = entityNameVsOrderStrMap.getOrDefault(entityName, OrderEnum.getEntityNameByCode(entityName));
            // 按配置的排序字段查询字单的id
            DynamicObject[] sortedDynArr = serviceHelper.query("id", new QFilter[]{idFilter}, defaultOrderStr);
            if (Objects.isNull(sortedDynArr) || sortedDynArr.length == 0) {
                // Deduplicates because dataIdList repeats ids, and adding the same block twice
                // would duplicate rows; HashSet iteration gives no defined order.
                Set<Long> dataIdSet = new HashSet<>(dataIdList);
                // 如果根据配置的字段没查询到排序结果(因为可能未配置过业务扩展), 则按数据id逐个添加
                Iterator<Long> dataIdIterator = dataIdSet.iterator();
                while (dataIdIterator.hasNext()) {
                    sortedDynList.addAll(dataIdVsDynListMap.get(dataIdIterator.next()));
                }
            } else {
                // 取得查询结果中的所有id
                Set<Long> dbIdSet = Arrays.stream(sortedDynArr).map(dyn -> dyn.getLong("id")).collect(Collectors.toSet());
                // 查询结果中不存在的数据先添加
                Iterator<Map.Entry<Long, List<DynamicObject>>> allDataIterator = dataIdVsDynListMap.entrySet().iterator();
                Map.Entry<Long, List<DynamicObject>> allDataMap = null;
                while (allDataIterator.hasNext()){
                    allDataMap = allDataIterator.next();
                    Long dataId = allDataMap.getKey();
                    List<DynamicObject> dataIdDys = allDataMap.getValue();
                    if(!dbIdSet.contains(dataId)){
                        sortedDynList.addAll(dataIdDys);
                    }
                }
                // 按查询结果添加数据
                for (DynamicObject sortedDyn : sortedDynArr) {
                    long dataId = sortedDyn.getLong("id");
                    // Each id appears once in the query result, so each block is appended exactly
                    // once.
                    sortedDynList.addAll(dataIdVsDynListMap.get(dataId));
                }
            }
        }
        return sortedDynList;
    }


    /**
     * Main-record fields (empty "secondgroupnum") come first, then sub-entry fields, both into the
     * same list.
     */
    private List<Map<String, Object>> buildEntryFields(String originName, List<DynamicObject> currentGroupDys) {

        List<Map<String, Object>> fieldList = new ArrayList<>(currentGroupDys.size());
        this.addEntryFields(originName, currentGroupDys, fieldList, true);
        this.addEntryFields(originName, currentGroupDys, fieldList, false);
        return fieldList;
    }

    /**
     * entryIds collects the distinct "secondentryid" of every sub-entry row in the group, not only
     * the shown ones, so numbering in getEntryAndEntityName is stable. Sub-entry rows are
     * additionally sorted by row id.
     */
    private void addEntryFields(String originName, List<DynamicObject> currentGroupDys, List<Map<String, Object>> fieldList,
                                boolean main) {

        List<Map<String, Object>> tmpList = new ArrayList<>();
        List<Long> entryIds = currentGroupDys.stream().filter(dy -> HRStringUtils.isNotEmpty(dy.getString("secondgroupnum"))).map(dy ->
                dy.getLong("secondentryid")).distinct().collect(Collectors.toList());
        List<DynamicObject> showDys;
        if (main) {
            showDys = currentGroupDys.stream().filter(dy -> HRStringUtils.isEmpty(dy.getString("secondgroupnum"))).collect(Collectors.toList());
        } else {
            showDys = currentGroupDys.stream().filter(dy -> HRStringUtils.isNotEmpty(dy.getString("secondgroupnum"))).collect(Collectors.toList());
            showDys.sort(Comparator.comparing(dy -> dy.getLong("id")));
        }
        List<DynamicObject> picAndAttachmentDys = new ArrayList<>(10);
        for (DynamicObject entryDy : showDys) {
            String auditField = entryDy.getString("isauditfiled");
            boolean fixedShow = entryDy.getBoolean("isfixedshow");
            FieldTypeEnum fieldTypeEnum = FieldTypeEnum.geCodeByFieldType(entryDy.getString("fieldtype"));
            // 只展示审核字段和固定展示字段，图片和附件放到最后
            if ("1".equals(auditField) || fixedShow) {
                // Pictures and attachments are held back and appended after all other fields with
                // pic=true, so their raw stored values reach the file converters.
                if (fieldTypeEnum == FieldTypeEnum.PICTURE || fieldTypeEnum == FieldTypeEnum.ATTACHMENT) {
                    picAndAttachmentDys.add(entryDy);
                } else {
                    addTableItem(tmpList, entryDy, entryIds, originName, false);
                }
            }
        }
        for (DynamicObject entryDy : picAndAttachmentDys) {
            addTableItem(tmpList, entryDy, entryIds, originName, true);
        }
        // Regroups sub-entry rows by their "firstgroup" label (section name plus index), keeping
        // first-appearance order. Example: labels X1, X2, X1 become X1, X1, X2, so rows of one
        // sub-entry sit together.
        if (!main) {
            HashMap<Object, List<Map<String, Object>>> groupMap = tmpList.stream().collect(Collectors
                    .groupingBy(tmpMap -> tmpMap.get("firstgroup"), LinkedHashMap::new, Collectors.toList()));
            List<Map<String, Object>> entryList = groupMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
            fieldList.addAll(entryList);
        } else {
            fieldList.addAll(tmpList);
        }
    }

    private void addTableItem(List<Map<String, Object>> contentList, DynamicObject entryDy, List<Long> entryIds, String originName,
                              boolean pic) {

        // Non-file values go through getValueString for display formatting and the extension hook.
        // File values stay raw because they are ids or paths.
        String oldValue = entryDy.getString("oldvalue");
        if (!pic) {
            oldValue = getValueString(entryDy, "oldvalue");
        }
        String newValue = entryDy.getString("newvalue");
        if (!pic) {
            newValue = getValueString(entryDy, "newvalue");
        }
        Map<String, Object> contentDetailMap = new HashMap<>(16);
        String fieldName = entryDy.getString("fieldname");
        String reason = entryDy.getString("reason");
        contentDetailMap.put("id", entryDy.getString("id"));
        contentDetailMap.put("fieldname", fieldName);
        contentDetailMap.put("displayname", entryDy.getString("displayname"));
        contentDetailMap.put("status", entryDy.getBoolean("status"));
        // A null or empty reason is sent as "" so the client always receives a string.
        contentDetailMap.put("reason", HRStringUtils.isEmpty(reason) ? "" : reason);
        getOldAndNewValue(entryDy, originName, oldValue, newValue, contentDetailMap);
        String auditField = entryDy.getString("isauditfiled");
        boolean fixedShow = entryDy.getBoolean("isfixedshow");
        // 展示复选框
        contentDetailMap.put("showcheckbox", true);
        // Fixed-show fields that are not audit fields show no checkbox and therefore cannot be
        // rejected.
        if (fixedShow && !"1".equals(auditField)) {
            contentDetailMap.put("showcheckbox", false);
        }
        contentDetailMap.put("isedit", canEdit);
        // "firstgroup" is set only when the group has sub-entry rows; main rows then get the plain
        // first-group name from getEntryAndEntityName.
        if (!CollectionUtils.isEmpty(entryIds)) {
            // Sorting ascending makes a sub-entry's display index follow its id order; repeated
            // sorts of the same list are harmless.
            Collections.sort(entryIds);
            contentDetailMap.put("firstgroup", getEntryAndEntityName(entryDy, entryIds));
        }
        contentList.add(contentDetailMap);
    }

    /**
     * Attachment fields with empty "extrainfo" are treated as attachment panels; with "extrainfo"
     * they load "bd_attachment" records by id. Pictures become image lists. "fieldtype" "file" or
     * "string" tells the client how to render the cell.
     */
    private void getOldAndNewValue(DynamicObject entryDy, String originName, String oldValue, String newValue,
                                   Map<String, Object> contentDetailMap) {

        String fieldType = entryDy.getString("fieldtype");
        String fieldName = entryDy.getString("fieldname");
        Object transferOldValue = oldValue;
        Object transferNewValue = newValue;
        if (FieldTypeEnum.ATTACHMENT.getType().equals(fieldType)) {
            String extInfo = entryDy.getString("extrainfo");
            contentDetailMap.put("fieldtype", "file");
            if (HRStringUtils.isEmpty(extInfo)) {
                transferOldValue = getAttachmentPanel(oldValue, fieldName, originName);
                transferNewValue = getAttachmentPanel(newValue, fieldName, originName);
            } else {
                transferOldValue = getAttachmentField(oldValue, fieldName, originName);
                transferNewValue = getAttachmentField(newValue, fieldName, originName);
            }
        } else if (FieldTypeEnum.PICTURE.getType().equals(fieldType)) {
            transferOldValue = getImageField(oldValue, fieldName, originName);
            transferNewValue = getImageField(newValue, fieldName, originName);
            contentDetailMap.put("fieldtype", "file");
        } else {
            contentDetailMap.put("fieldtype", "string");
        }
        contentDetailMap.put("oldvalue", transferOldValue);
        contentDetailMap.put("newvalue", transferNewValue);
    }

    /**
     * Labels a sub-entry row as its second-group name plus its 1-based position in entryIds.
     * Example: "secondgroup" "Edu", entryIds [5, 9], secondentryid 9 gives "Edu2". An id not found
     * falls back to 1.
     */
    private String getEntryAndEntityName(DynamicObject entryDy, List<Long> entryIds) {

        String firstGroupName = entryDy.getString("firstgroup");
        if (HRStringUtils.isEmpty(entryDy.getString("secondgroupnum"))) {
            return firstGroupName;
        }
        String secondGroupName = entryDy.getString("secondgroup");
        int entryIndex = 1;
        long entryId = entryDy.getLong("secondentryid");
        for (int index = 0; index < entryIds.size(); ++index) {
            Long tempEntryId = entryIds.get(index);
            if (tempEntryId == entryId) {
                entryIndex = index + 1;
                break;
            }
        }
        return secondGroupName + entryIndex;
    }

    /**
     * Treats the value as a path. Type is the text after the last dot of the last "/" segment:
     * "a/b/photo.jpg" gives "jpg", while ".png" (dot at index 0) gives "". Empty or "-" yields an
     * empty list.
     */
    private List<Map<String, Object>> getImageField(String value, String fieldName, String originName) {

        List<Map<String, Object>> imageList = new ArrayList<>(10);
        if (HRStringUtils.isEmpty(value) || "-".equals(value)) {
            return imageList;
        }
        Map<String, Object> imageMap = new HashMap<>(16);
        imageMap.put("name", value);
        String type = "";
        String fileName = value.substring(value.lastIndexOf("/") + 1);
        if (HRStringUtils.isNotEmpty(fileName)) {
            int idx = fileName.lastIndexOf(".");
            if (idx > 0) {
                type = fileName.substring(idx + 1);
            }
        }
        imageMap.put("type", type);
        imageMap.put("formid", originName);
        imageMap.put("value", value);
        imageMap.put("fieldname", fieldName);
        imageMap.put("controltype", "image");
        imageList.add(imageMap);
        return imageList;
    }

    /**
     * The value holds one or more "bd_attachment" ids separated by ";", for example "12;34" loads
     * two records. Every resulting map carries the whole value string so showAttachment can pass
     * it back as "key".
     */
    private List<Map<String, Object>> getAttachmentField(String value, String fieldName, String originName) {

        List<Map<String, Object>> attachmentList = new ArrayList<>(10);
        if (HRStringUtils.isEmpty(value) || "-".equals(value)) {
            return attachmentList;
        }
        String[] queryIds = {value};
        if (value.contains(";")) {
            queryIds = value.split(";");
        }
        // Each part must be numeric; Long.valueOf throws on anything else.
        Long[] queryIdArr = Arrays.stream(queryIds).map(Long::valueOf).toArray(Long[]::new);
        DynamicObject[] sourceAttachments = BusinessDataServiceHelper.load(queryIdArr, EntityMetadataCache.getDataEntityType("bd_attachment"));
        if (sourceAttachments == null || sourceAttachments.length == 0) {
            return attachmentList;
        }
        for (DynamicObject dy : sourceAttachments) {
            Map<String, Object> tmpMap = new HashMap<>(16);
            String fileName = dy.getString("name");
            tmpMap.put("name", HRStringUtils.isEmpty(fileName) ? "" : fileName);
            String type = dy.getString("type");
            tmpMap.put("type", HRStringUtils.isEmpty(type) ? "" : type);
            tmpMap.put("formid", originName);
            tmpMap.put("value", value);
            tmpMap.put("fieldname", fieldName);
            tmpMap.put("controltype", "attachmentfield");
            attachmentList.add(tmpMap);
        }
        return attachmentList;
    }

    private List<Map<String, Object>> getAttachmentPanel(String value, String fieldName, String originName) {

        List<Map<String, Object>> attachmentList = new ArrayList<>(10);
        // Lists the attachments bound to the form, value and field through the platform service;
        // "-" or no results give an empty list.
        List<Map<String, Object>> attachmentDataList = AttachmentServiceHelper.getAttachments(originName, value, fieldName);
        if (CollectionUtils.isEmpty(attachmentDataList) || "-".equals(value)) {
            return attachmentList;
        }
        for (Map<String, Object> map : attachmentDataList) {
            Map<String, Object> tmpMap = new HashMap<>(16);
            String fileName = (String) map.get("name");
            tmpMap.put("name", HRStringUtils.isEmpty(fileName) ? "" : fileName);
            String type = (String) map.get("type");
            tmpMap.put("type", HRStringUtils.isEmpty(type) ? "" : type);
            tmpMap.put("value", value);
            tmpMap.put("fieldname", fieldName);
            tmpMap.put("formid", originName);
            tmpMap.put("controltype", "attachmentpanel");
            attachmentList.add(tmpMap);
        }
        return attachmentList;
    }

    /**
     * Formats one side of a change through ValueConvertSupport, mapping empty or "-" to "". Only
     * the requested side is filled and the other stays null. The extension point
     * MobileBillDetailExtUtil may rewrite it, and the result is read back from the event args'
     * before or after value.
     */
    private String getValueString(DynamicObject entryDy, String field) {

        String showStr = ValueConvertSupport.getValueStrFromBillField(entryDy, field);
        String currentValue = HRStringUtils.isEmpty(showStr) || "-".equals(showStr) ? "" : showStr;
        String oldValue = null;
        String newValue = null;
        if ("oldvalue".equals(field)) {
            oldValue = currentValue;
        } else {
            newValue = currentValue;
        }
        // The casts require "dataid" and "id" to be stored as Long and "firstgroupnum",
        // "entityname" and "fieldname" as String.
        EmployeeBillEventArgs paramsDTO = new EmployeeBillEventArgs(
                (String) entryDy.get("firstgroupnum"),
                (Long) entryDy.get("dataid"),
                (String) entryDy.get("entityname"),
                (String) entryDy.get("fieldname"),
                oldValue,
                newValue,
                (Long) entryDy.get("id")
        );
        MobileBillDetailExtUtil.modifyEmployeeBillDetail(paramsDTO);
        if ("oldvalue".equals(field)) {
            return paramsDTO.getBefore();
        } else {
            return paramsDTO.getAfter();
        }
    }

    /**
     * Status comes from the main-record row whose fieldname is "id": isnew means added, isdel
     * means deleted, otherwise modified; with no such row, status is "". The title is the first
     * main title row's value, else the lowest-id sub-entry title row. The summary has every main
     * summary row but only the first sub-entry summary row.
     */
    private Map<String, Object> addTableHeadItem(List<DynamicObject> currentGroupDys) {

        Map<String, Object> headDetailMap = new HashMap<>(16);
        List<DynamicObject> idDys = currentGroupDys.stream().filter(dy1 -> "id".equals(dy1.getString("fieldname")) &&
                HRStringUtils.isEmpty(dy1.getString("secondgroupnum"))).collect(Collectors.toList());
        String findNew = "newvalue";
        String status = "";
        if (!CollectionUtils.isEmpty(idDys)) {
            DynamicObject dynamicObject = idDys.get(0);
            boolean isNew = dynamicObject.getBoolean("isnew");
            boolean isDel = dynamicObject.getBoolean("isdel");
            if (isNew) {
                status = ResManager.loadKDString("新增", "ApprovalInfoDetailService_6", "hr-hspm-business", new Object[0]);
            } else if (isDel) {
                // A deleted record has no new value, so the title and summary read the old value
                // instead.
                findNew = "oldvalue";
                status = ResManager.loadKDString("删除", "ApprovalInfoDetailService_7", "hr-hspm-business", new Object[0]);
            } else {
                status = ResManager.loadKDString("修改", "ApprovalInfoDetailService_8", "hr-hspm-business", new Object[0]);
            }
        }
        headDetailMap.put("status", status);

        List<DynamicObject> titleList = getFieldList(currentGroupDys, "istitle", true);
        String title = "";
        if (!CollectionUtils.isEmpty(titleList)) {
            DynamicObject dy = titleList.get(0);
            title = getValueString(dy, findNew);
        }
        if (HRStringUtils.isEmpty(title)) {
            List<DynamicObject> entryTitleList = getFieldList(currentGroupDys, "istitle", false);
            if (!CollectionUtils.isEmpty(entryTitleList)) {
                DynamicObject dy = entryTitleList.get(0);
                title = getValueString(dy, findNew);
            }
        }
        headDetailMap.put("title", title);

        List<String> retSummaryList = new ArrayList<>();

        List<DynamicObject> detailList = getFieldList(currentGroupDys, "issummary", true);
        if (!CollectionUtils.isEmpty(detailList)) {
            addSummaryContent(findNew, retSummaryList, detailList);
        }

        List<DynamicObject> entryDetailList = getFieldList(currentGroupDys, "issummary", false);
        if (!CollectionUtils.isEmpty(entryDetailList)) {
            // Limits the sub-entry summary to the lowest-id row, which getFieldList puts first.
            addSummaryContent(findNew, retSummaryList, Collections.singletonList(entryDetailList.get(0)));
        }

        headDetailMap.put("details", retSummaryList.toArray());
        return headDetailMap;
    }

    /**
     * main selects rows with empty "secondgroupnum"; the sub-entry branch also sorts by row id
     * ascending so callers can take the first element.
     */
    private List<DynamicObject> getFieldList(List<DynamicObject> currentGroupDys, String field, boolean main) {
        if (main) {
            return currentGroupDys.stream().filter(dy -> dy.getBoolean(field) && HRStringUtils.isEmpty(dy.getString("secondgroupnum")))
                    .collect(Collectors.toList());
        } else {
            List<DynamicObject> entryList = currentGroupDys.stream()
                    .filter(dy -> dy.getBoolean(field) && HRStringUtils.isNotEmpty(dy.getString("secondgroupnum")))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(entryList)) {
                entryList.sort(Comparator.comparing(dy -> dy.getLong("id")));
            }
            return entryList;
        }
    }

    /**
     * Each entry is the display name and value, wrapped in single quotes and joined by a
     * full-width colon. An empty value becomes a single space, giving for example "'Name： '".
     */
    private void addSummaryContent(String findNew, List<String> retSummaryList, List<DynamicObject> detailList) {

        for (DynamicObject dy : detailList) {
            String fieldName = dy.getString("displayname");
            StringBuilder sb = new StringBuilder("'");
            String valueString = getValueString(dy, findNew);
            sb.append(fieldName).append("：").append(HRStringUtils.isEmpty(valueString) ? " " : valueString).append("'");
            retSummaryList.add(sb.toString());
        }
    }

}
