/*
 * Scheduled sync that brings the picture fields, attachment panels and attachment fields of
 * configured forms into the attachment management records. Attachment types give each form its
 * attachment keys and person field, and the existing management records are grouped by employee
 * into URL lists. Each form's data is scanned per employee, collecting the ids of records that
 * hold a URL missing from that employee's list. AttachmentSyncUtil turns those ids into attachment
 * details. Records are then created for URLs stored nowhere yet, and stored URLs absent from the
 * utility's employee URL map are deleted in batches.
 */
package kd.hr.hspm.business.application.task.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentManageDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentTypeDomainService;
import kd.hr.hspm.business.infrastructure.client.hrpi.AttachmentEmployeeService;
import kd.hr.hspm.business.util.attachment.AttachmentEmployeeOrgUtil;
import kd.hr.hspm.business.util.attachment.AttachmentSyncUtil;
import kd.hr.hspm.common.entity.attachment.AttachmentDetail;
import kd.hr.hspm.common.entity.attachment.AttachmentInfo;
import kd.hr.hspm.common.entity.attachment.AttachmentManageInfo;

/**
 *  定时任务，同步图片、附件面板、附件控件数据到附件管理
 */
public final class AttachmentSyncTask extends AbstractTask {

    private static final Log logging = LogFactory.getLog(AttachmentSyncTask.class);

    /**
     * The domain services are fetched once as static singletons and shared by every run of the
     * task.
     */
    private static final IAttachmentManageDomainService MANAGE_SERVICE = IAttachmentManageDomainService.getInstance();
    private static final IAttachmentTypeDomainService ATTACHMENT_TYPE_SERVICE = IAttachmentTypeDomainService.getInstance();
    private final static AttachmentEmployeeService ASSIGNMENT_SERVICE = AttachmentEmployeeService.getInstance();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 查询附件类型
        DynamicObject[] attachTypes = ATTACHMENT_TYPE_SERVICE.query(String.join(",",
                "entityobject","attachmentnumber","personfield"), new QFilter[]{});

        // 查询所有的表单number
        Set<String> allEntitySet = Arrays.stream(attachTypes)
                .map(attachObj -> attachObj.getString("entityobject.number"))
                .collect(Collectors.toSet());

        // This set also holds forms whose types lack an attachment key or person field; such forms
        // are dropped later because attachKeyMap has no entry for them.
        logging.info("AttachmentSyncTask -> allEntitySet:{}",allEntitySet);

        // 查询所有的表单和其对应附件key
        Map<String, Set<String>> attachKeyMap = Arrays.stream(attachTypes)
                .filter(attachObj -> StringUtils.isNotEmpty(attachObj.getString("attachmentnumber"))
                        && StringUtils.isNotEmpty(attachObj.getString("personfield")))
                .collect(Collectors.groupingBy(attachObj -> attachObj.getString("entityobject.number"),
                        Collectors.mapping(attachObj -> attachObj.getString("attachmentnumber"), Collectors.toSet())));
        logging.info("AttachmentSyncTask -> attachKeyMap:{}",attachKeyMap);

        // putIfAbsent keeps the person field of the first type seen for each form, even if a later
        // type names another one. If that first value is empty, the form is skipped below.
        Map<String, String> empFieldNumberMap = new HashMap<>(16);
        for (DynamicObject attachType : attachTypes) {
            empFieldNumberMap.putIfAbsent(attachType.getString("entityobject.number"),attachType.getString("personfield"));
        }
        logging.info("AttachmentSyncTask -> empFieldNumberMap:{}",empFieldNumberMap);

        //查询所有附件
        List<String> selectField = new ArrayList<>();
        selectField.add("id");
        selectField.add("attachmenturl");
        selectField.add("employee");
        selectField.add("attachment.ffileid");
        selectField.add("attachmentfield.url");
        // The "id is not null" filter matches every management record, so all of them are loaded
        // on each run.
        DynamicObject[] query = MANAGE_SERVICE.query(String.join(",",selectField),
                new QFilter[]{new QFilter("id","is not null","")});
        // 按员工分组的附件url
        Map<Long, List<String>> allAttachmentUrlMap = Arrays.stream(query)
                .collect(Collectors.groupingBy(manageObj -> manageObj.getLong("employee.id"),
                        Collectors.mapping(manageObj -> {
                            // A record's URL is taken in the order panel file id, attachment field
                            // url, then attachmenturl, and is an empty string when all three are
                            // empty; e.g. an empty panel id with an attachment field url "/a/b"
                            // yields "/a/b".
                            String attPanelUrl = manageObj.getString("attachment.ffileid");
                            String attFieldUrl = manageObj.getString("attachmentfield.url");
                            String pictureUrl = "";
                            if (StringUtils.isEmpty(attPanelUrl) && StringUtils.isEmpty(attFieldUrl)){
                                pictureUrl = manageObj.getString("attachmenturl");
                            }
                            if (StringUtils.isNotEmpty(attPanelUrl)){
                                return attPanelUrl;
                            }
                            if (StringUtils.isNotEmpty(attFieldUrl)){
                                return attFieldUrl;
                            }
                            if (StringUtils.isNotEmpty(pictureUrl)){
                                return pictureUrl;
                            }
                            return pictureUrl;
                        }, Collectors.toList())));
        // 人员和url map
        Map<Long, List<String>> empAttachmentMap = AttachmentSyncUtil.getEmpAttachmentMap(allEntitySet,
                attachKeyMap, empFieldNumberMap,null);
        // Keys join form number and attachment key with no separator, e.g. "formA" and "photo"
        // give "formAphoto", and map to the ids of the matching attachment types.
        Map<String, List<Long>> entityMap = Arrays.stream(attachTypes)
                .filter(attachObj -> StringUtils.isNotEmpty(attachObj.getString("attachmentnumber"))
                        && StringUtils.isNotEmpty(attachObj.getString("personfield")))
                .collect(Collectors.groupingBy(attachObj -> attachObj.getString("entityobject.number")+attachObj.getString("attachmentnumber"),
                        Collectors.mapping(attachObj -> attachObj.getLong("id"), Collectors.toList())));
        List<AttachmentManageInfo> attachmentInfoList = new ArrayList<>(10);
        // 存放数据状态为变更的id
        Map<String,Set<Long>> dataIdMap = new HashMap<>(16);
        for (String entity : allEntitySet) {
            // 存放有变更的数据id
            Set<Long> entityDataIdSet = new HashSet<>(16);
            Set<String> attachKeySet = attachKeyMap.get(entity);
            if (attachKeySet == null || attachKeySet.isEmpty()){
                continue;
            }
            // Maps each attachment key to its kind; the kinds handled below are "picture",
            // "attPanel" and "attField".
            Map<String,String> attachFieldTypeMap = AttachmentSyncUtil.getFieldType(entity, attachKeySet);
            // 获取人员字段
            String empField = empFieldNumberMap.get(entity);
            if (StringUtils.isEmpty(empField)){
                continue;
            }
            // 处理分录字段
            Map<String, String> attFromEntryNumber = AttachmentSyncUtil.getAttFromEntryNumber(entity, attachKeySet);
            // Panel keys are left out of the selected properties because panel files are read
            // through AttachmentServiceHelper, not from the loaded object.
            String selectFields = AttachmentSyncUtil.buildSelectProperties(attachKeySet.stream()
                    .filter(keyItem -> !"attPanel".equals(attachFieldTypeMap.get(keyItem))).collect(Collectors.toSet()), empField, attFromEntryNumber);
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
            // Every record of the form is loaded, with no filter, on each run.
            DynamicObject[] dataDys = helper.load(selectFields, new QFilter[]{});
            // 放到人员字段map ，key 为人员，value为数据
            Map<Long, List<DynamicObject>> dataEmpIdMap = Arrays.stream(dataDys)
                    .collect(Collectors.groupingBy(dataObj -> dataObj.getLong(empField + "." + "id")));
            for (String attachKey : attachKeySet) {
                String entryNumber = AttachmentSyncUtil.getAttFromEntryNumber(entity, attachKey);
                String attachFieldType = attachFieldTypeMap.get(attachKey);
                // A key that getFieldType does not classify (a picture inside an entry) is not read.
                if (attachFieldType == null) {
                    continue;
                }
                for (Map.Entry<Long, List<DynamicObject>> dataEmp : dataEmpIdMap.entrySet()) {
                    if (dataEmp.getKey() == 0){
                        continue;
                    }
                    // An employee with no stored records gets an empty list, so every URL on their
                    // records counts as new.
                    List<String> attachmentUrlList = allAttachmentUrlMap.getOrDefault(dataEmp.getKey(), new ArrayList<>(10));
                    // Only the employee id is set here; the attachment details are filled in later
                    // by buildAttachmentInfoList.
                    AttachmentManageInfo changeRecordInfo = new AttachmentManageInfo();
                    changeRecordInfo.setEmpId(dataEmp.getKey());
                    List<DynamicObject> dataList = dataEmpIdMap.get(dataEmp.getKey());
                    if (dataList == null || dataList.isEmpty()){
                        continue;
                    }
                    for (DynamicObject entityData : dataList) {
                        long entityDataId = entityData.getLong("id");
                        switch (attachFieldType) {
                            case "picture":
                                processPictureType(entityDataIdSet, attachKey, entryNumber, attachmentUrlList, entityData, entityDataId);
                                break;
                            case "attPanel":
                                processAttPanelType(entity, entityDataIdSet, attachKey, attachmentUrlList, entityData, entityDataId);
                                break;
                            case "attField":
                                processAttFieldType(entityDataIdSet, attachKey, entryNumber, attachmentUrlList, entityData, entityDataId);
                                break;
                        }
                    }
                    // One info is added per employee for each attachment key, whether or not
                    // anything changed.
                    attachmentInfoList.add(changeRecordInfo);
                }
            }
            // Forms with no change still get an empty id set.
            dataIdMap.put(entity,entityDataIdSet);
        }
        // 组装成要更改的数据
        AttachmentSyncUtil.buildAttachmentInfoList(attachmentInfoList, dataIdMap, dataIdMap.keySet(), attachKeyMap, empFieldNumberMap,entityMap);
        Set<Long> empIdSet = attachmentInfoList.stream()
                .map(AttachmentManageInfo::getEmpId).collect(Collectors.toSet());
        // Organization data is keyed by the employee id as a string, hence the String.valueOf
        // lookup below.
        Map<String, DynamicObject> empOrgMap = AttachmentEmployeeOrgUtil.batchSelectEmpOrg(new ArrayList<>(empIdSet));
        Map<Long, DynamicObject> assignmentMap = ASSIGNMENT_SERVICE.getEmpAssignmentByEmpId(empIdSet);
        List<DynamicObject> newDyList = new ArrayList<>(10);
        List<String> deleteUrlList = new ArrayList<>(10);
        // 匹配不到的删掉
        Set<String> allUrls = allAttachmentUrlMap.values().stream()
                .flatMap(Collection::stream).collect(Collectors.toSet());
        Set<String> empUrls = empAttachmentMap.values().stream()
                .flatMap(Collection::stream).collect(Collectors.toSet());
        for (AttachmentManageInfo changeRecordInfo : attachmentInfoList) {
            Long empId = changeRecordInfo.getEmpId();
            DynamicObject empOrg = empOrgMap.get(String.valueOf(empId));
            DynamicObject empAssignDy = assignmentMap.get(empId);
            Set<String> builtUrls = new HashSet<>();
            List<AttachmentInfo> infoList = changeRecordInfo.getAttachmentInfoList();
            if (infoList == null || infoList.isEmpty()){
                continue;
            }
            for (AttachmentInfo info : infoList) {
                if (info == null){
                    continue;
                }
                List<AttachmentDetail> attachmentDetail = info.getAttachmentDetail();
                for (AttachmentDetail detail : attachmentDetail) {
                    String url = detail.getAttachmentUrl();
                    // Only URLs absent from every stored record become new management records,
                    // once for the employee; buildAttachmentDy appends them to newDyList.
                    if (!allUrls.contains(url) && builtUrls.add(url)){
                        AttachmentSyncUtil.buildAttachmentDy(newDyList, changeRecordInfo, infoList, empOrg, empAssignDy, url);
                    }
                }
            }
        }
        // Stored URLs not found in the employee URL map are queued for deletion.
        for (String url : allUrls) {
            if (!empUrls.contains(url)){
                deleteUrlList.add(url);
            }
        }
        if (!deleteUrlList.isEmpty()){
            // Deletes go out in slices of 1000 URLs to keep each IN filter bounded; e.g. 2500 URLs
            // give slices 0–999, 1000–1999 and 2000–2499.
            int batchSize = 1000;
            for (int i = 0; i < deleteUrlList.size(); i += batchSize) {
                List<String> subList = deleteUrlList.subList(i, Math.min(i + batchSize, deleteUrlList.size()));
                // Deletion is by URL, so every management record that shares a queued URL is
                // removed.
                MANAGE_SERVICE.deleteByFilter(new QFilter[]{new QFilter("attachmenturl", "in", subList)});
            }
        }
        // New records are saved only after the deletions have run.
        if (!newDyList.isEmpty()){
            MANAGE_SERVICE.save(newDyList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Marks the record as changed when any attachment in an attachment field holds a URL not in
     * the employee's stored list. The field sits on the header when entryNumber is empty, and
     * otherwise on each row of that entry. Each attachment row points to its file through the
     * fbasedataId base data, whose url is compared; rows without it are skipped.
     */
    private static void processAttFieldType(Set<Long> entityDataIdSet, String attachKey, String entryNumber, List<String> attachmentUrlList, DynamicObject entityData, long entityDataId) {
        //附件控件
        if (entryNumber.isEmpty()){
            DynamicObjectCollection attachmentCol = entityData.getDynamicObjectCollection(attachKey);
            for (DynamicObject attachment : attachmentCol) {
                DynamicObject attachmentDy = attachment.getDynamicObject("fbasedataId");
                if (attachmentDy == null){
                    continue;
                }
                String url = attachmentDy.getString("url");
                if (attachmentUrlList.contains(url)){
                    continue;
                }
                entityDataIdSet.add(entityDataId);
            }
        }else {
            DynamicObjectCollection dyCol = entityData.getDynamicObjectCollection(entryNumber);
            for (DynamicObject entry : dyCol) {
                DynamicObjectCollection attachmentCol = entry.getDynamicObjectCollection(attachKey);
                for (DynamicObject attachment : attachmentCol) {
                    DynamicObject attachmentDy = attachment.getDynamicObject("fbasedataId");
                    if (attachmentDy == null){
                        continue;
                    }
                    String url = attachmentDy.getString("url");
                    if (attachmentUrlList.contains(url)){
                        continue;
                    }
                    entityDataIdSet.add(entityDataId);
                }
            }
        }
    }

    /**
     * Marks the record as changed when any file in the attachment panel attachKey, looked up by
     * form number and primary key, has a relativeUrl missing from the employee's stored list. A
     * missing relativeUrl becomes the text "null" through String.valueOf.
     */
    private static void processAttPanelType(String entity, Set<Long> entityDataIdSet, String attachKey, List<String> attachmentUrlList, DynamicObject entityData, long entityDataId) {
        //附件面板
        List<Map<String, Object>> attachmentMapList = AttachmentServiceHelper.getAttachments(entity, entityData.getPkValue().toString(), attachKey);
        for (Map<String, Object> attachmentMap : attachmentMapList) {
            String relativeUrl = String.valueOf(attachmentMap.get("relativeUrl"));
            if (!attachmentUrlList.contains(relativeUrl)) {
                entityDataIdSet.add(entityDataId);
            }
        }
    }

    /**
     * Marks the record as changed when the picture value, which is itself the URL string, is not
     * in the employee's stored list. The value is read from the header when entryNumber is empty,
     * and otherwise from every entry row.
     */
    private static void processPictureType(Set<Long> entityDataIdSet, String attachKey, String entryNumber, List<String> attachmentUrlList, DynamicObject entityData, long entityDataId) {
        if (entryNumber.isEmpty()){
            if (!attachmentUrlList.contains(entityData.getString(attachKey))) {
                entityDataIdSet.add(entityDataId);
            }
        }else {
            DynamicObjectCollection dyCol = entityData.getDynamicObjectCollection(entryNumber);
            for (DynamicObject entry : dyCol) {
                if (!attachmentUrlList.contains(entry.getString(attachKey))) {
                    entityDataIdSet.add(entityDataId);
                }
            }
        }
    }
}
