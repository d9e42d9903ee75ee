/*
 * Fills the left-hand tips area of an edit view from the employee's open information-collection
 * document. setCollectContentTips reads the assignment on the model and loads that employee's
 * documents through loadCollectByEmployeeId. It takes the first document, caches a map of embedded
 * entity number to description, and passes the content entries to setCollectFlexTips.
 * setCollectFlexTips reads the form's runtime layout. getEmbedAndFlexRel links each embedded
 * form's entity number to a header label key and a content label key, and the matching
 * descriptions are then written into those labels. The static loaders share getCollectFilter,
 * which builds one combined filter on employee ids and document statuses.
 */
package kd.hr.hspm.business.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.AdvConSummaryPanelAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.application.infocollect.IInfoCollectApplicationService;
import kd.hr.hspm.common.enums.CollectStatusEnum;

/**
 * @description 提供待提交采集单文件服务类
 */
public class CollectFileSupport {

    private static final Log LOG = LogFactory.getLog(CollectFileSupport.class);

    /**
     * 视图
     */
    private  IFormView view;
    /**
     * 移动端标志
     */
    private  boolean mobile;

    /**
     * Leaves view null. The instance methods all dereference view, so they need the two-argument
     * constructor.
     */
    public CollectFileSupport() {
    }

    /**
     * When mobile is true, setCollectFlexTips stops before touching any label. The notice text,
     * the page cache and showcollectbox are still set.
     */
    public CollectFileSupport(IFormView view, boolean mobile) {
        this.view = view;
        this.mobile = mobile;
    }

    /**
     * 设置采集单编辑左侧信息
     */
    public void setCollectContentTips() {
        // Precondition: the model must hold an assignment value whose employee.id is filled. That
        // id is the only key used to find the document.
        DynamicObject assignmentDy = (DynamicObject) view.getModel().getValue("assignment");
        long employeeId = assignmentDy.getLong("employee.id");
        // Only waiting-to-submit or rejected documents come back. If there are none, the method
        // returns before anything is cached or shown, so showcollectbox is left as it was.
        DynamicObject[] collectDyArr = loadCollectByEmployeeId(Collections.singletonList(employeeId));
        if (HRArrayUtils.isEmpty(collectDyArr)) {
            return;
        }
        //取第一个采集单
        DynamicObject collectDy = collectDyArr[0];
        DynamicObjectCollection collectContentEntry = collectDy.getDynamicObjectCollection("collectcontententryentity");
        DynamicObjectCollection collectRecordEntry = collectDy.getDynamicObjectCollection("collecttargetentryentity");

        //查找子实体和描述关系
        Map<String, DynamicObject> entityNameMap = collectContentEntry.stream().collect(Collectors.toMap(dy -> dy.getString("embedentitynum"), dy -> dy, (k1, k2) -> k1));
        Map<String, String> entityCollectMap = collectContentEntry.stream().collect(Collectors.toMap(dy -> dy.getString("embedentitynum"), dy -> Optional.ofNullable(dy.getLocaleString("description")).map(ILocaleString::getLocaleValue).orElse(""), (k1, k2) -> k1));


        //缓存嵌入子实体和描述关系
        LOG.info("file_info_collect_entity id is --->{},entity_info-->{}", collectDy.getLong("id"), entityCollectMap);
        // Stored as a JSON string in the page's big-object cache under collect_entity_num, next to
        // the log line that records the same map.
        view.getPageCache().putBigObject("collect_entity_num", SerializationUtils.toJsonString(entityCollectMap));

        //设置采集内容布局
        setCollectFlexTips(entityNameMap);

        //设置告知内容
        if (!CollectionUtils.isEmpty(collectRecordEntry)) {
            ILocaleString content = collectRecordEntry.get(0).getLocaleString("content");
            if (content != null) {
                String localeValue = content.getLocaleValue();
                if (HRStringUtils.isNotEmpty(localeValue)) {
                    view.setVisible(true, "collecttipsflex");
                    Label controlLabel = view.getControl("collectcontent");
                    controlLabel.setText(localeValue);
                    view.getPageCache().put("collect_tips", localeValue);
                }
            }
        }
        //不论有无收集内容，处理完成编辑左侧布局后，默认展开信息布局
        view.setVisible(true, "showcollectbox");
        view.getModel().setValue("showcollectbox", true);
    }

    /**
     * 设置采集布局
     *
     * @param entityNameMap 员工附属信息实体名称集合
     */
    private void setCollectFlexTips(Map<String, DynamicObject> entityNameMap) {
        //1.查找布局
        String id = MetadataDao.getIdByNumber(view.getEntityId(), MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        List<ControlAp<?>> items = formMetadata.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        //2.移动端无采集
        if (mobile) {
            return;
        }
        //3.查找子实体与labelkey映射关系
        Map<String, String> embedEntityAndLabelMap = new HashMap<>(48);
        Map<String, String> embedEntityAndLabelContentMap = new HashMap<>(48);
        // Fills both maps keyed by embedded entity number. A value may be null when the container
        // had no matching label.
        getEmbedAndFlexRel(embedEntityAndLabelMap, embedEntityAndLabelContentMap, items);
        //4.重新设置描述
        for (Map.Entry<String, String> entries : embedEntityAndLabelMap.entrySet()) {
            String embedEntity = entries.getKey();
            String borderLabelKey = entries.getValue();
            // Layout sections whose embedded entity is not collected by this document are skipped,
            // so only collected sections get a visible border.
            DynamicObject collectGroupDy = entityNameMap.get(embedEntity);
            if (collectGroupDy == null) {
                continue;
            }
            String contentLabelKey = embedEntityAndLabelContentMap.get(embedEntity);
            //设置边框可见
            if (HRStringUtils.isNotEmpty(borderLabelKey)) {
                view.setVisible(true, borderLabelKey);
            }

            ILocaleString descLocaleString = collectGroupDy.getLocaleString("description");
            if (descLocaleString == null) {

                continue;
            }
            //设置具体描述
            String localeValue = descLocaleString.getLocaleValue();
            // The content label is shown and filled only when there is both description text and a
            // label key. A control the view cannot find is passed over.
            if (HRStringUtils.isNotEmpty(localeValue) && HRStringUtils.isNotEmpty(contentLabelKey)) {
                view.setVisible(true, contentLabelKey);
                Label controlLabel = view.getControl(contentLabelKey);
                if (controlLabel != null) {
                    controlLabel.setText(localeValue);
                }
            }
        }
    }

    /**
     * 获取嵌入子实体和控件的关系
     *
     * @param embedEntityAndLabelMap        主实体和标题绑定控件关系
     * @param embedEntityAndLabelContentMap 主实体和内容绑定控件关系
     * @param items                         apItem  控件集合
     */
    private void getEmbedAndFlexRel(Map<String, String> embedEntityAndLabelMap, Map<String, String> embedEntityAndLabelContentMap, List<ControlAp<?>> items) {
        // Only top-level advanced containers are scanned. Containers nested inside other panels
        // are never reached.
        List<ControlAp<?>> advConApList = items.stream().filter(item -> item instanceof AdvConAp).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(advConApList)) {
            return;
        }
        for (ControlAp<?> controlAp : advConApList) {
            List<ControlAp<?>> childItems = ((AdvConAp) controlAp).getItems();
            if (CollectionUtils.isEmpty(childItems)) {
                continue;
            }
            //头的lable的key
            String labelKey = null;
            String contentLabelKey = null;
            // The header label is the first LabelAp directly inside the container's summary panel.
            ControlAp<?> summaryPanelAp = childItems.stream().filter(item -> item instanceof AdvConSummaryPanelAp).findFirst().orElse(null);
            if (summaryPanelAp != null) {
                List<ControlAp<?>> summaryElementList = ((AdvConSummaryPanelAp) summaryPanelAp).getItems();
                if (!CollectionUtils.isEmpty(summaryElementList)) {
                    //找出标题所在控件
                    ControlAp<?> borderLabelAp = summaryElementList.stream().filter(item -> item instanceof LabelAp).findFirst().orElse(null);
                    if (borderLabelAp != null) {
                        labelKey = borderLabelAp.getKey();
                    }
                }
            }
            ControlAp<?> advConChildPanelAp = childItems.stream().filter(item -> item instanceof AdvConChildPanelAp).findFirst().orElse(null);

            if (advConChildPanelAp != null) {
                List<ControlAp<?>> summaryElementList = ((AdvConChildPanelAp) advConChildPanelAp).getItems();
                // A child panel with no items skips the whole container, even if a header label
                // key was already found.
                if (CollectionUtils.isEmpty(summaryElementList)) {
                    continue;
                }

                // An exact class match, unlike instanceof, does not select subclasses of
                // FlexPanelAp as the content panel.
                ControlAp<?> contentFlexAp = summaryElementList.stream().filter(item -> item.getClass().equals(FlexPanelAp.class)).findFirst().orElse(null);
                if (contentFlexAp != null) {
                    List<ControlAp<?>> flexApList = ((FlexPanelAp) contentFlexAp).getItems();
                    if (!CollectionUtils.isEmpty(flexApList)) {
                        ControlAp<?> borderLabelAp = flexApList.stream().filter(item -> item instanceof LabelAp).findFirst().orElse(null);
                        if (borderLabelAp != null) {
                            contentLabelKey = borderLabelAp.getKey();
                        }
                    }
                }

                // An entry is recorded only when the child panel holds an embedded form. If two
                // containers embed the same entity, the later container overwrites the earlier
                // one's keys.
                ControlAp<?> embedFormAp = summaryElementList.stream().filter(item -> item instanceof EmbedFormAp).findFirst().orElse(null);
                if (embedFormAp != null) {
                    EmbedFormShowParam showParam = ((EmbedFormAp) embedFormAp).getShowParam();
                    String refEntityNumber = showParam.getRefEntityNumber();
                    embedEntityAndLabelMap.put(refEntityNumber, labelKey);
                    embedEntityAndLabelContentMap.put(refEntityNumber, contentLabelKey);
                }
            }
        }
    }

    /**
     * 根据员工Id查询采集单
     *
     * @param employeeIds 员工id集合
     * @return 采集单集合
     */
    public static DynamicObject[] loadCollectByEmployeeId(List<Long> employeeIds) {
        // Limits the search to documents still editable by the employee: waiting to submit or
        // rejected.
        List<String> statusList = Arrays.asList(CollectStatusEnum.WAIT_SUBMIT.getCode(), CollectStatusEnum.REJECTED.getCode());
        return IInfoCollectApplicationService.getInstance().loadCollectByEmployeeId(getCollectFilter(employeeIds, statusList));
    }
    /**
     * 根据员工Id查询采集单
     *
     * @param employeeIds 员工id集合
     * @return 采集单集合
     */
    public static DynamicObject[] loadProcessCollectByEmployeeId(List<Long> employeeIds) {
        // Also counts documents already submitted or in approval, so any document still in the
        // process is found.
        List<String> statusList = Arrays.asList(CollectStatusEnum.WAIT_SUBMIT.getCode(), CollectStatusEnum.REJECTED.getCode(), CollectStatusEnum.SUBMITTED.getCode(), CollectStatusEnum.AUDITING.getCode());
        return IInfoCollectApplicationService.getInstance().loadCollectByEmployeeId(getCollectFilter(employeeIds, statusList));
    }

    /**
     * 获取采集过滤条件
     *
     * @param employeeIds      员工id集合
     * @param collectStatusList 采集单状态集合
     * @return QFilter 过滤条件
     */
    private static QFilter[] getCollectFilter(List<Long> employeeIds, List<String> collectStatusList) {
        // Both conditions apply to the target entry rows. A document matches through any target
        // row whose employee is in the list and whose status is in the list.
        QFilter idFilter = new QFilter("collecttargetentryentity.employee", "in", employeeIds);
        QFilter statusFilter = new QFilter("collecttargetentryentity.collectstatus", "in", collectStatusList);
        // The status condition is attached to idFilter, so the one-element array carries both
        // conditions.
        idFilter.and(statusFilter);
        return new QFilter[]{idFilter};
    }
}
