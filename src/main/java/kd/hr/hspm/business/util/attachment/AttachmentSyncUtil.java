/*
 * Collects attachment references from business entities (picture fields, attachment panels and
 * multi-attachment fields) and turns them into per-employee attachment records of the
 * hspm_attachmentmanage entity. getFieldType and getAttFromEntryNumber read entity and form
 * metadata to classify each attachment key and find the entry that holds it. That result drives
 * both the select list built by buildSelectProperties and the branch taken in
 * extractAttachmentUrlsAndIds. getEmpAttachmentMap groups the extracted URLs by employee id.
 * buildAttachmentInfoList merges extracted details into caller-supplied AttachmentManageInfo
 * records, which buildAttachmentDy later turns into new dynamic objects, and syncTypeJob
 * dispatches the type-sync task as a scheduled job.
 */
package kd.hr.hspm.business.util.attachment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hspm.business.application.task.attachment.AttachmentSyncTypeTask;
import kd.hr.hspm.common.entity.attachment.AttachmentDetail;
import kd.hr.hspm.common.entity.attachment.AttachmentInfo;
import kd.hr.hspm.common.entity.attachment.AttachmentManageInfo;

/**
 * 附件同步公用类
 */
public class AttachmentSyncUtil {
    //1.缺省的附件类型id
    public static final Long ATTACHMENT_TYPE_ID_DEFAULT_VALUE = 2932L;
    //2.缺省的行政组织id
    public static final Long ADMIRE_ORG_ID_DEFAULT_VALUE = OrgServiceUtil.getAdminRootOrgId();
    /**
     * Shared by every method that needs a file name: getRealPath turns a stored attachment URL
     * into a real path, and the text after the last "/" becomes the name.
     */
    private static final FileServiceExt FILE_SERVICE_EXT = FileServiceExtFactory.getImageFileServiceExt();

    /**
     * 作用:获取员工附件所有属性组成的字段
     *
     * @param attachKeySet        员工附件key字段(附件标识key)
     * @param empField            存放员工id
     * @param attachFromEntryMap:存放附件来源分录（附件标识key--附件来源分录number）
     * @return 查询字段
     */
    public static String buildSelectProperties(Set<String> attachKeySet, String empField, Map<String, String> attachFromEntryMap) {
        // The audit and id columns are always selected because getEmpId and ProcessingDataEntity
        // read them. For each entry-hosted key, both the entry and "entry.key" are appended.
        // Example: keys {photo}, empField "employee" and map {att1 -> entryA} give
        // "photo,id,creator,modifier,createtime,modifytime,employee,entryA,entryA.att1". Two keys
        // in the same entry repeat that entry's name in the list. With several keys, the join
        // order follows the Set's iteration order; with none, the list starts at id.
        String selectProperties = (attachKeySet.isEmpty() ? "" : String.join(",", attachKeySet) + ",") + "id,creator,modifier,createtime,modifytime," + empField;
        if (!attachFromEntryMap.isEmpty()) {
            String entryFields = String.join(",", attachFromEntryMap.values());
            String entryJoinFields = attachFromEntryMap.entrySet().stream()
                    .map(entry -> entry.getValue() + "." + entry.getKey())
                    .collect(Collectors.joining(","));
            selectProperties = selectProperties + "," + entryFields + "," + entryJoinFields;
        }
        return selectProperties;
    }

    /**
     * 作用：从动态对象提取附件地址
     * 入参：附件来源dataEntity、员工附件字段key、分录number如果为""说明是单据头，否则是单据体
     * 出参：List<AttachmentDetail>attachmentDetailList,(附件id，附件地址url)
     */
    public static List<AttachmentDetail> extractAttachmentUrlsAndIds(String attachFieldType, DynamicObject dynamicObject, String entryNumber, String attachKey, String entity) {
        // A null type (a key that getFieldType does not classify) and any unrecognised type yield
        // an empty list. The list is always freshly created, so callers may keep or extend it.
        List<AttachmentDetail> attachmentDetails = new ArrayList<>(10);
        if (attachFieldType == null) {
            return attachmentDetails;
        }
        switch (attachFieldType) {
            case "picture":
                extractPictureUrls(dynamicObject, entryNumber, attachKey, attachmentDetails);
                break;
            case "attPanel":
                extractAttPanelUrlsAndIds(entity, dynamicObject, attachKey, attachmentDetails);
                break;
            case "attField":
                extractAttFieldUrlsAndIds(dynamicObject, entryNumber, attachKey, attachmentDetails);
                break;
            default:
        }
        return attachmentDetails;
    }

    /**
     * 作用：按过滤字段加载实体数据
     *
     * @param entity       实体
     * @param selectFields 查询字段
     * @param filterValues 过滤值集合
     * @param filterField  过滤字段
     * @return 实体数据
     */
    public static DynamicObject[] loadEntityData(String entity, String selectFields, Collection<?> filterValues,
                                                 String filterField) {
        // Builds a single "in" filter on filterField, so only rows whose field value is in
        // filterValues are loaded, with just the selected properties populated.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        QFilter filter = new QFilter(filterField, "in", filterValues);
        return helper.load(selectFields, filter.toArray());
    }

    /**
     * 作用：获取员工id值
     * 入参:动态对象，员工字段(编码)，实体(编码）
     * 出参：员工id
     */
    public static long getEmpId(DynamicObject dynamicObject, String empField, String entity) {
        // Rows of hrpi_employee are the employee, so their own primary key is used, as it is for
        // an entity whose employee field falls back to "id". Any other entity must expose a
        // reference field named empField, and the id of the referenced object is read through the
        // "empField.id" path. For example, empField "employee" reads "employee.id".
        long empId = 0;
        if (StringUtils.equals(entity, "hrpi_employee") || "id".equals(empField)) {
            empId = dynamicObject.getLong("id");
        } else {
            empId = dynamicObject.getLong(empField + "." + "id");
        }
        return empId;
    }

    /**
     * 作用：处理图片类型字段
     * 入参：动态对象，分录标识，附件字段标识,AttachmentDetail
     */
    private static void extractPictureUrls(DynamicObject dynamicObject, String entryNumber, String attachKey, List<AttachmentDetail> attachmentDetails) {
        // A picture field carries no attachment id, so the id is fixed at 0. Only the URL and the
        // file name taken from the resolved real path are filled.
        AttachmentDetail attachmentDetail = new AttachmentDetail();
        attachmentDetail.setAttachmentId(0L);
        //1.单据头，图片附件
        if (entryNumber.isEmpty()) {
            // An empty header picture adds nothing, so the caller receives an empty list for that
            // row.
            String pictureUrl = dynamicObject.getString(attachKey);
            if (StringUtils.isEmpty(pictureUrl)) {
                return;
            }
            String realPath = FILE_SERVICE_EXT.getRealPath(pictureUrl);
            // Example: a real path ending "/x/y/photo.jpg" splits to [..., "x", "y", "photo.jpg"]
            // and the name is "photo.jpg". A path with no "/" is used whole.
            String[] split = realPath.split("\\/");
            String fileName = split[split.length - 1];
            attachmentDetail.setAttachmentUrl(pictureUrl);
            attachmentDetail.setAttachmentName(fileName);
            attachmentDetails.add(attachmentDetail);

        } else {
            //2.单据体，图片附件
            DynamicObjectCollection dyCol = dynamicObject.getDynamicObjectCollection(entryNumber);
            for (DynamicObject dy : dyCol) {
                String pictureUrl = dy.getString(attachKey);
                if (StringUtils.isEmpty(pictureUrl)) {
                    return;
                }
                String realPath = FILE_SERVICE_EXT.getRealPath(pictureUrl);
                String[] split = realPath.split("\\/");
                String fileName = split[split.length - 1];
                attachmentDetail.setAttachmentUrl(pictureUrl);
                attachmentDetail.setAttachmentName(fileName);
                attachmentDetails.add(attachmentDetail);
            }

        }
    }

    /**
     * 作用：附件面板，入参：文件附件附件标识attachKey
     */
    private static void extractAttPanelUrlsAndIds(String entity, DynamicObject dynamicObject, String attachKey, List<AttachmentDetail> attachmentDetails) {
        // Panel attachments are not columns of the entity. They are fetched by entity number,
        // primary key and panel key, which is why callers leave panel keys out of the select list.
        // Each returned map supplies "name", "attPkId" (parsed as a long, so it must be numeric)
        // and "relativeUrl".
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(entity, dynamicObject.getPkValue().toString(), attachKey);
        for (Map<String, Object> attachment : attachments) {
            AttachmentDetail attachmentDetail = new AttachmentDetail();
            attachmentDetail.setAttachmentName(String.valueOf(attachment.get("name")));
            attachmentDetail.setAttachmentId(Long.parseLong(String.valueOf(attachment.get("attPkId"))));
            attachmentDetail.setAttachmentUrl(String.valueOf(attachment.get("relativeUrl")));
            attachmentDetails.add(attachmentDetail);

        }
    }

    /**
     * 作用：提取（多附件） 文件管理字段
     *
     * @param dynamicObject     动态对象
     * @param entryNumber       分录编码
     * @param attachKey         附件标识
     * @param attachmentDetails 附件集合
     */
    private static void extractAttFieldUrlsAndIds(DynamicObject dynamicObject, String entryNumber, String attachKey, List<AttachmentDetail> attachmentDetails) {
        // An empty entryNumber means the multi-attachment collection sits on the header. Otherwise
        // every row of the named entry holds its own collection, and the results of all rows are
        // added to one list.
        if (entryNumber.isEmpty()) {
            // 单据头
            DynamicObjectCollection attachmentColSingular = dynamicObject.getDynamicObjectCollection(attachKey);
            addAttFieldUrlsAndIds(attachmentColSingular, attachmentDetails);
        } else {
            //单据体
            DynamicObjectCollection dyCol = dynamicObject.getDynamicObjectCollection(entryNumber);
            for (DynamicObject dy : dyCol) {
                DynamicObjectCollection attachmentCol = dy.getDynamicObjectCollection(attachKey);
                addAttFieldUrlsAndIds(attachmentCol, attachmentDetails);
            }
        }
    }

    /**
     * 作用：将附件字段集合中的附件信息添加到附件集合
     */
    private static void addAttFieldUrlsAndIds(DynamicObjectCollection attachmentCol, List<AttachmentDetail> attachmentDetails) {
        // Each element of the collection wraps its attachment in "fbasedataId". Elements with no
        // referenced attachment are skipped, so the number of details can be less than the
        // collection size.
        for (DynamicObject attachment : attachmentCol) {
            AttachmentDetail attachmentDetail = new AttachmentDetail();
            DynamicObject fBaseDataId = attachment.getDynamicObject("fbasedataId");
            if (fBaseDataId == null) {
                continue;
            }
            attachmentDetail.setAttachmentId(fBaseDataId.getLong("id"));
            attachmentDetail.setAttachmentUrl(fBaseDataId.getString("url"));
            attachmentDetail.setAttachmentName(fBaseDataId.getString("name"));
            attachmentDetails.add(attachmentDetail);
        }
    }


    /**
     * 作用：获取附件来源分录编码
     * 输入:变化实体，附件标识集合
     * 输出:附件所在的分录编码,key附件标识，value分录编码
     */

    public static Map<String, String> getAttFromEntryNumber(String entityNumber, Set<String> attachmentFieldNumber) {
        // Scans the field maps of every entity type returned by getAllEntities. Only
        // AttachmentProp fields whose names are in the requested set are recorded, keyed by field
        // name and mapped to the key of the entity map that holds them. Requested names found
        // nowhere are simply absent from the result. If a name occurs under several entity keys,
        // the last one visited in HashMap order wins.
        Map<String, String> attachKeyMap = new HashMap<>();
        //单据头
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        //单据体
        Map<String, EntityType> entryTypeMap = entityType.getAllEntities();
        for (Map.Entry<String, EntityType> entryTypeMapEntry : entryTypeMap.entrySet()) {
            String entryNumber = entryTypeMapEntry.getKey();
            EntityType entryType = entryTypeMapEntry.getValue();
            Map<String, IDataEntityProperty> fieldsMap = entryType.getFields();
            for (IDataEntityProperty prop : fieldsMap.values()) {
                if (prop instanceof AttachmentProp && attachmentFieldNumber.contains(prop.getName())) {
                    attachKeyMap.put(prop.getName(), entryNumber);
                }
            }
        }
        return attachKeyMap;
    }

    /**
     * 作用：获取附件来源分录编码
     * 输入:变化实体，附件标识
     * 输出:附件所在的分录编码
     */
    public static String getAttFromEntryNumber(String entity, String attachKey) {
        // Single-key convenience form. A key not found as an attachment field maps to "", which
        // the extract methods treat as a header field.
        Map<String, String> attFromEntryMap = AttachmentSyncUtil.getAttFromEntryNumber(entity, Collections.singleton(attachKey));
        return attFromEntryMap.getOrDefault(attachKey, "");
    }

    /**
     * 作用:组装员工关联员工附件map,key员工id，value为该员工的附件地址
     *
     * @param targetEntitySet     目标实体
     * @param attachKeyMap        附件字段key集合
     * @param empFieldNumberMap   员工编码，key：实体,value：员工字段number
     * @param empIdSet            员工id集合
     * @return Map<Long, List<String> 员工id-》附件URL列表
     */
    public static Map<Long, List<String>> getEmpAttachmentMap(Set<String> targetEntitySet, Map<String, Set<String>> attachKeyMap, Map<String, String> empFieldNumberMap, Set<Long> empIdSet) {
        // Runs per target entity. Entities with no configured attachment keys are skipped, and the
        // URLs of all their keys are accumulated into one map keyed by employee id.
        Map<Long, List<String>> empAttachmentMap = new HashMap<>();
        for (String entity : targetEntitySet) {
            //1.一个实体的附件标识集合
            Set<String> attachKeyList = attachKeyMap.get(entity);
            if (attachKeyList == null || attachKeyList.isEmpty()) {
                continue;
            }

            String empField = empFieldNumberMap.get(entity);
            // Without a configured employee field, filtering and the select list fall back to the
            // row id.
            if (StringUtils.isEmpty(empField)) {
                //未配置员工字段时按id过滤
                empField = "id";
            }
            //附件来源分录Map (key,附件key，value附件来源分录number)
            Map<String, String> attFromEntryNumberMap = AttachmentSyncUtil.getAttFromEntryNumber(entity, attachKeyList);
            //(附件标识,附件来源字段类型)
            Map<String, String> attachFieldTypeMap = AttachmentSyncUtil.getFieldType(entity, attachKeyList);
            //2.附件字段
            String selectFields = buildSelectProperties(attachKeyList.stream().filter(s -> !"attPanel".equals(attachFieldTypeMap.get(s))).collect(Collectors.toSet()), empField, attFromEntryNumberMap);
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
            DynamicObject[] dataDys = null;
            //3.展开员工字段，获取员工动态对象
            QFilter filter = new QFilter(empField, "in", empIdSet);
            // A null or empty empIdSet loads every row of the entity with no filter, so the result
            // then covers all employees present in that entity.
            if (empIdSet != null && !empIdSet.isEmpty()) {
                dataDys = helper.load(selectFields, new QFilter[]{filter});
            } else {
                dataDys = helper.load(selectFields, new QFilter[]{});
            }


            for (String attachKey : attachKeyList) {
                //2.一个实体的一个附件标识
                String entryNumber = AttachmentSyncUtil.getAttFromEntryNumber(entity, attachKey);
                String attachFieldType = attachFieldTypeMap.get(attachKey);
                //4.提取附件url，

                for (DynamicObject dynamicObject : dataDys) {
                    long empId = getEmpId(dynamicObject, empField, entity);
                    List<AttachmentDetail> attachmentDetails = extractAttachmentUrlsAndIds(attachFieldType, dynamicObject, entryNumber, attachKey, entity);
                    //存到员工附件map
                    if (!attachmentDetails.isEmpty()) {
                        // URLs of one row are deduplicated through a Set before being appended.
                        // The same URL can still appear more than once in an employee's list when
                        // several rows or keys hold it. Example: two rows of employee 7 each
                        // holding "a.jpg" give [a.jpg, a.jpg].
                        empAttachmentMap.computeIfAbsent(empId, k -> new ArrayList<>()).addAll(attachmentDetails.stream().map(AttachmentDetail::getAttachmentUrl).collect(Collectors.toSet()));
                    }
                }

            }
        }
        return empAttachmentMap;
    }

    /**
     * 作用: 获取附件地址-附件类型id-map,key,附件地址，value,附件类型id
     *
     * @param currentEntityData  当前实体数据
     * @param attachmentTypeId   附件类型id
     * @param attachKey          附件标识
     * @param attachTypeUrlIdMap 输出参数
     */
    public static void getAttachmentUrlTypeIdMap(DynamicObject currentEntityData, Long attachmentTypeId, String attachKey, Map<String, Long> attachTypeUrlIdMap) {
        // A null row, null type id or empty key leaves the output map untouched. The output map is
        // caller-owned and filled in place.
        if (currentEntityData == null || attachmentTypeId == null || StringUtils.isEmpty(attachKey)) {
            return;
        }
        String entityName = currentEntityData.getDataEntityType().getName();
        Map<String, String> attachFieldTypeMap = getFieldType(entityName, Collections.singleton(attachKey));

        String entryNumber = AttachmentSyncUtil.getAttFromEntryNumber(entityName, attachKey);
        String attachFieldType = attachFieldTypeMap.get(attachKey);
        List<AttachmentDetail> attachmentDetails = AttachmentSyncUtil.extractAttachmentUrlsAndIds(attachFieldType, currentEntityData, entryNumber, attachKey, entityName);
        for (AttachmentDetail attachmentDetail : attachmentDetails) {
            // Every non-empty URL maps to the same given type id. A URL already present is
            // overwritten with this call's type id.
            if (StringUtils.isNotEmpty(attachmentDetail.getAttachmentUrl())) {
                attachTypeUrlIdMap.put(attachmentDetail.getAttachmentUrl(), attachmentTypeId);
            }
        }
    }

    /**
     * 作用：1、获取附件标识字段类型
     * 入参：实体，附件key集合
     * 出参：附件标识-字段类型（key：附件key，value:字段类型，attPanel：附件面板，picture:图片字段，attField：附件管理器字段）
     */
    public static Map<String, String> getFieldType(String entity, Set<String> attachKeySet) {
        // Classifies keys in three passes. Form controls that are AttachmentPanelAp become
        // "attPanel", header PictureProp fields become "picture", and AttachmentProp fields found
        // in any entity become "attField". A later pass overwrites an earlier label for the same
        // key. Keys matching no pass are absent, so a lookup for them returns null.
        Map<String, String> attachFieldTypeMap = new HashMap<>();

        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entity);
        // Panel controls exist only in form layout metadata, so the runtime form is read by the
        // entity's number to find them.
        FormMetadata taskMeta = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(entityType.getName(), MetaCategory.Form), MetaCategory.Form);
        List<ControlAp<?>> items = taskMeta.getItems();
        for (ControlAp<?> item : items) {
            if (!attachKeySet.contains(item.getKey())) {
                continue;
            }
            //1.附件面板字段
            if (item instanceof AttachmentPanelAp) {
                attachFieldTypeMap.put(item.getKey(), "attPanel");
            }
        }
        Map<String, IDataEntityProperty> fields = entityType.getFields();
        for (Map.Entry<String, IDataEntityProperty> entryMap : fields.entrySet()) {
            IDataEntityProperty prop = entryMap.getValue();
            if (!attachKeySet.contains(prop.getName())) {
                continue;
            }
            //2.图片字段
            if (prop instanceof PictureProp) {
                attachFieldTypeMap.put(prop.getName(), "picture");
            }
        }
        //3.1获取表单所有分录Map
        Map<String, EntityType> entryTypes = entityType.getAllEntities();
        for (EntityType entryType : entryTypes.values()) {
            //3.2获取分录下所有字段Map 提取附件管理器字段
            Map<String, IDataEntityProperty> fieldsMap = entryType.getFields();
            for (Map.Entry<String, IDataEntityProperty> entryMap : fieldsMap.entrySet()) {
                IDataEntityProperty prop = entryMap.getValue();
                if (!attachKeySet.contains(prop.getName())) {
                    continue;
                }
                //3.附件管理字段
                if (prop instanceof AttachmentProp) {
                    attachFieldTypeMap.put(prop.getName(), "attField");
                }
            }
        }
        return attachFieldTypeMap;
    }

    //4.组装附件信息列表
    public static void buildAttachmentInfoList(List<AttachmentManageInfo> changeRecordInfoList, Map<String, Set<Long>> dataIdMap, Set<String> targetEntitySet, Map<String, Set<String>> attachKeyMap, Map<String, String> empFieldNumberMap, Map<String, List<Long>> entityMap) {
        // Loads only the changed rows of each entity, by id from dataIdMap, and merges their
        // attachments into the matching records of changeRecordInfoList in place. Unlike
        // getEmpAttachmentMap, empField is used as configured here, with no fallback to "id".
        for (String entity : targetEntitySet) {
            //1.1当前实体的变化数据id集合
            Set<Long> dataIdSet = dataIdMap.get(entity);
            //1.2一个实体的附件标识集合
            Set<String> attachKeyList = attachKeyMap.get(entity);
            if (attachKeyList == null || attachKeyList.isEmpty()) {
                continue;
            }
            //2.1返回当前实体员工字段
            String empField = empFieldNumberMap.get(entity);
            //3.3 查询多附件字段定义的来源分录实体，Map<key,附件key，value,附件来源分录number>
            Map<String, String> attachFromEntryMap = getAttFromEntryNumber(entity, attachKeyList);
            Map<String, String> attachFieldTypeMap = getFieldType(entity, attachKeyList);
            //组装附件字段,去除附件面板属性
            String selectFields = buildSelectProperties(attachKeyList.stream().filter(s -> !"attPanel".equals(attachFieldTypeMap.get(s))).collect(Collectors.toSet()), empField, attachFromEntryMap);
            //2.基础服务辅助类加载实体数据
            DynamicObject[] dataEntityArr = AttachmentSyncUtil.loadEntityData(entity, selectFields, dataIdSet, "id");
            //3.处理实体的数据
            ProcessingDataEntity(changeRecordInfoList, entity, attachKeyList, empField, attachFieldTypeMap, dataEntityArr, entityMap);
        }

    }

    //3.处理实体的数据
    private static void ProcessingDataEntity(List<AttachmentManageInfo> changeRecordInfoList, String entity, Set<String> attachKeyList, String empField, Map<String, String> attachFieldTypeMap, DynamicObject[] dataEntityArr, Map<String, List<Long>> entityMap) {
        // The standard type id is looked up under entity and key joined with no separator, e.g.
        // entity "e1" with key "k1" looks up "e1k1". Exactly one candidate is required; an absent
        // list or a list of two or more falls back to ATTACHMENT_TYPE_ID_DEFAULT_VALUE.
        for (String attachKey : attachKeyList) {
            //3.1基础附件类型
            List<Long> attachTypeIdList = entityMap.get(entity + attachKey);
            long attachTypeId;
            if (attachTypeIdList != null && attachTypeIdList.size() == 1) {
                attachTypeId = attachTypeIdList.get(0);
            } else {
                attachTypeId = ATTACHMENT_TYPE_ID_DEFAULT_VALUE;
            }
            //附件来源分录number
            String entryNumber = AttachmentSyncUtil.getAttFromEntryNumber(entity, attachKey);
            //2.2业务数据里的员工id值、创建人、修改人、创建时间，修改时间
            for (DynamicObject dataDy : dataEntityArr) {
                long empId = AttachmentSyncUtil.getEmpId(dataDy, empField, entity);
                long creator = dataDy.getLong("creator.id");
                long updater = dataDy.getLong("modifier.id");
                Date createTime = dataDy.getDate("createtime");
                Date updateTime = dataDy.getDate("modifytime");
                //查找员工对应的变化记录对象
                AttachmentManageInfo recordInfo = null;
                // Matches a row to the first record whose employee id or assignment id equals the
                // row's employee id. This is a linear scan per row, and rows with no matching
                // record contribute nothing.
                for (AttachmentManageInfo info : changeRecordInfoList) {
                    if (Objects.equals(info.getEmpId(), empId) || Objects.equals(info.getAssignId(), empId)) {
                        recordInfo = info;
                        break;
                    }
                }
                // 赋值到变化记录附件信息对象中
                if (recordInfo != null) {
                    List<AttachmentInfo> attachmentInfoList = recordInfo.getAttachmentInfoList();
                    // The record's list is created lazily and re-read, so the AttachmentInfo added
                    // below lands in the list the record actually holds.
                    if (attachmentInfoList == null) {
                        recordInfo.setAttachmentInfoList(new ArrayList<>());
                        attachmentInfoList = recordInfo.getAttachmentInfoList();
                    }
                    AttachmentInfo attachmentInfo = new AttachmentInfo();
                    assert attachmentInfoList != null;
                    // At most one AttachmentInfo per entity and key is kept in a record. An
                    // existing one is reused so that details from several rows accumulate in it,
                    // and a new one is used only when none matches.
                    for (AttachmentInfo info : attachmentInfoList) {
                        if (info.getChangeEntity().equals(entity) && info.getAttachKey().equals(attachKey)) {
                            attachmentInfo = info;
                            break;
                        }
                    }
                    String attachFieldType = attachFieldTypeMap.get(attachKey);

                    AttachmentInfo.setAttachmentInfo(entity, attachKey, attachTypeId, creator, updater, createTime, updateTime, attachmentInfo, attachFieldType);
                    //提取附件url，
                    //2.4:提取变化数据的附件url,存到附属detail
                    //入参：附件来源dataEntity
                    //入参：附件字段标识，附件来源分录
                    List<AttachmentDetail> attachmentDetails = extractAttachmentUrlsAndIds(attachFieldType, dataDy, entryNumber, attachKey, entity);
                    List<AttachmentDetail> attachmentDetailList = attachmentInfo.getAttachmentDetail();
                    // The first extraction for an AttachmentInfo adopts the freshly built list
                    // directly. Later rows append to that same list.
                    if (attachmentDetailList == null) {
                        attachmentInfo.setAttachmentDetail(attachmentDetails);
                    } else {
                        attachmentDetailList.addAll(attachmentDetails);
                    }
                    // A newly created AttachmentInfo is added once, while a reused one is already
                    // in the list and is not added again.
                    if (!attachmentInfoList.contains(attachmentInfo)) {
                        attachmentInfoList.add(attachmentInfo);
                    }
                }



            }
        }

    }


    /**
     * 作用: 构建员工附件动态对象
     *
     * @param dyList
     * @param changeRecordInfo
     * @param infoList         变动信息列表
     * @param dynamicObject    人员信息对象
     * @param empAssignDy      人员任职对象
     * @param url              附件地址，为空时处理全部附件
     */
    public static void buildAttachmentDy(List<DynamicObject> dyList, AttachmentManageInfo changeRecordInfo, List<AttachmentInfo> infoList,
                                         DynamicObject dynamicObject, DynamicObject empAssignDy, String url) {
        // Produces one new hspm_attachmentmanage object per attachment detail and appends it to
        // the caller's dyList without saving it. Infos with no details are skipped. A non-empty
        // url limits output to details whose URL equals it exactly, so a url matching nothing adds
        // no objects; with a url, only its first matching detail gives an object.
        int sizeBefore = dyList.size();
        for (AttachmentInfo attachmentInfo : infoList) {

            List<AttachmentDetail> attachmentDetail = attachmentInfo.getAttachmentDetail();
            if (attachmentDetail == null || attachmentDetail.isEmpty()) {
                continue;
            }

            attachmentDetail.forEach(detail -> {
                if (StringUtils.isEmpty(url)) {
                    DynamicObject attachmentManageDy = processAttachmentMap(changeRecordInfo, dynamicObject, empAssignDy, attachmentInfo, detail);
                    dyList.add(attachmentManageDy);

                } else {
                    if (StringUtils.equals(url, detail.getAttachmentUrl()) && dyList.size() == sizeBefore) {
                        DynamicObject attachmentManageDy = processAttachmentMap(changeRecordInfo, dynamicObject, empAssignDy, attachmentInfo, detail);
                        dyList.add(attachmentManageDy);
                    }
                }
            });

        }
    }

    /**
     * Copies audit fields from the AttachmentInfo and the employee id from the change record. The
     * attachment id goes to attachment_id for panel types and to attachmentfield_id for attField
     * types, while picture details set neither. A file name is first derived from the resolved
     * path, but the later set from the detail's own name decides the stored value. Organisation
     * data comes from the person object when present, otherwise from the admin root org default.
     * Assignment org fields are set only when an assignment object is given.
     */
    private static DynamicObject processAttachmentMap(AttachmentManageInfo changeRecordInfo, DynamicObject dynamicObject, DynamicObject empAssignDy, AttachmentInfo attachmentInfo, AttachmentDetail detail) {
        String attachType = attachmentInfo.getAttachType();
        DynamicObject attachmentManageDy = BusinessDataServiceHelper.newDynamicObject("hspm_attachmentmanage");
        attachmentManageDy.set("attachmentcreater_id", attachmentInfo.getCreator());
        attachmentManageDy.set("attachmentcreatedate", attachmentInfo.getCreateTime());
        attachmentManageDy.set("attachmentupdator_id", attachmentInfo.getUpdater());
        attachmentManageDy.set("attachmentupdatetime", attachmentInfo.getUpdateTime());
        attachmentManageDy.set("employee", changeRecordInfo.getEmpId());
        attachmentManageDy.set("entityobject_id", attachmentInfo.getChangeEntity());
        if (!detail.getAttachmentUrl().isEmpty()) {
            attachmentManageDy.set("attachmenturl", detail.getAttachmentUrl());
            String realPath = FILE_SERVICE_EXT.getRealPath(detail.getAttachmentUrl());
            String[] split = realPath.split("\\/");
            String fileName = split[split.length - 1];
            attachmentManageDy.set("attachmentfilename", fileName);
        }

        if ("attPanel".equals(attachType)) {
            attachmentManageDy.set("attachment_id", detail.getAttachmentId());

        }
        if ("attField".equals(attachType)) {
            attachmentManageDy.set("attachmentfield_id", detail.getAttachmentId());
        }
        attachmentManageDy.set("attachmentfilename", detail.getAttachmentName());
        attachmentManageDy.set("attachtype_id", attachmentInfo.getStdAttachTypeId());
        //静态数据，行政体系
        if (dynamicObject != null) {
            attachmentManageDy.set("adminorg", dynamicObject.getDynamicObject("adminorg"));
            attachmentManageDy.set("position", dynamicObject.getDynamicObject("position"));
        } else {
            attachmentManageDy.set("adminorg_id", ADMIRE_ORG_ID_DEFAULT_VALUE);
        }
        //任职对象
        if (empAssignDy != null) {
            attachmentManageDy.set("org", empAssignDy.getDynamicObject("org"));
            attachmentManageDy.set("manageorg", empAssignDy.getDynamicObject("adminorg"));
        }
        return attachmentManageDy;
    }

    /**
     * 作用:标准附件同步任务调度
     *
     * @param params 调度参数
     */
    public static void syncTypeJob(Map<String, Object> params) {
        // Dispatches a realtime job in the hspm app, run as the current user under a random id,
        // with AttachmentSyncTypeTask as the task class receiving params. This method does not
        // wait for or return the task's outcome.
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("hspm");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname(AttachmentSyncTypeTask.class.getName());
        jobInfo.setParams(params);
        JobClient.dispatch(jobInfo);
    }
}
