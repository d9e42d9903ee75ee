/*
 * Syncs attachments on change records into attachment-management rows whenever an entity event
 * delivers change-record IDs. handleEvent loads the records and getEntityData keeps only entries
 * whose entity has an attachment type. For each employee, URLs already stored are compared with
 * the employee's current attachment URLs: unseen detail URLs become new rows, and stored URLs no
 * longer present are deleted. File names are then refreshed by URL. Type data and the field-name
 * map are fixed when the instance is built, while attachKeyMap and allAttachmentUrlMap are
 * overwritten on every event.
 */
package kd.hr.hspm.business.application.event.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hspm.business.infrastructure.client.hpfs.ChangeRecordService;
import kd.hr.hspm.business.infrastructure.client.hrpi.AttachmentEmployeeService;
import kd.hr.hspm.business.util.attachment.AttachmentEmployeeOrgUtil;
import kd.hr.hspm.business.util.attachment.AttachmentSyncUtil;
import kd.hr.hspm.common.entity.attachment.AttachmentDetail;
import kd.hr.hspm.common.entity.attachment.AttachmentInfo;
import kd.hr.hspm.common.entity.attachment.AttachmentManageInfo;
import kd.hr.hspm.common.enums.attachment.AttachmentEmployeeModelEnum;
import kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO;

/**
 * 变动需求—附件生效同步到附件管理平台事件
 */
public final class AttachmentSyncEventServicePlugin implements IEventServicePlugin {
    private static final HRBaseServiceHelper ATTACK_TYPE_HELPER = new HRBaseServiceHelper("hspm_attachmenttype");
    private static final HRBaseServiceHelper ATTACK_MANAGE_HELPER = new HRBaseServiceHelper("hspm_attachmentmanage");
    public static final String CHG_ENTITY_CONFIG_KEY = "CHG_ENTITY_CONFIG_KEY";
    public static final String ADDNEW = "0";
    public static final String UPDATE = "1";
    public static final String DELETE = "2";

    private static final ChangeRecordService CHANGE_RECORD_SERVICE = ChangeRecordService.getInstance();
    private static final AttachmentEmployeeService EMPLOYEE_SERVICE = AttachmentEmployeeService.getInstance();
    /**
     * Every attachment-type row, loaded once when the instance is created with no filter; types
     * added afterwards are not seen by this instance.
     */
    private DynamicObject[] attachTypes = ATTACK_TYPE_HELPER.load(String.join(",", "entityobject", "attachmentnumber","personfield"), new QFilter[]{});
    /**
     * Entity numbers that own at least one attachment type; getEntityData uses it to decide which
     * change entries count as attachment-bearing.
     */
    private Set<String> allEntitySet = Arrays.stream(attachTypes).map(s -> s.getString("entityobject.number")).collect(Collectors.toSet());

    private Map<String, Set<String>> attachKeyMap;
    /**
     * Only types with both an attachment field and a person field are kept. The key is the entity
     * number directly followed by the attachment field number, so entity "e1" with field "f2"
     * gives "e1f2", mapped to the ids of matching types.
     */
    private Map<String, List<Long>> entityMap = Arrays.stream(attachTypes).filter(s ->
        StringUtils.isNotEmpty(s.getString("attachmentnumber")) && StringUtils.isNotEmpty(s.getString("personfield")))
        .collect(Collectors.groupingBy(k -> k.getString("entityobject.number") + k.getString("attachmentnumber")
            , Collectors.mapping(v -> v.getLong("id"), Collectors.toList())));
    /**
     * Entity number to the field that links that entity to the person, chosen per employee model
     * in the constructor.
     */
    private Map<String, String> empFieldNumberMap;
    private Map<Long, List<String>> allAttachmentUrlMap;

    public AttachmentSyncEventServicePlugin() {
        // Fetches every employee-model configuration through a remote business-service call, once
        // per plugin instance.
        List<EmployeeModelConfigDTO> employeeModelConfigDTOS = (List)HRMServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIEmployeeModelConfigService", "listAllConfig", new Object[0]);
        // Null entries and entries without an entity number are skipped. When two configurations
        // share an entity number, the merge function keeps the first.
        empFieldNumberMap = employeeModelConfigDTOS.stream()
            .filter(Objects::nonNull)
            .filter(dto -> dto.getEntityNumber() != null)
            .collect(Collectors.toMap(EmployeeModelConfigDTO::getEntityNumber, v -> {
                    // The employee model picks the field: EMPLOYEE_AP uses the employee field and
                    // ASSIGNMENT_AP uses the assignment field. Anything else, or a null field,
                    // maps to an empty string.
                    if (AttachmentEmployeeModelEnum.EMPLOYEE_AP.getCode().equals(v.getEmployeeModel()) && v.getEmployeeField() != null) {
                        return v.getEmployeeField();
                    }else if(AttachmentEmployeeModelEnum.ASSIGNMENT_AP.getCode().equals(v.getEmployeeModel()) && v.getAssignmentField() != null){
                        return v.getAssignmentField();
                    } else {
                        return "";
                    }
                }, (v1, v2) -> v1
                )
            );
    }

    @Override
    public Object handleEvent(KDBizEvent evt) {
        try{
            // 1 查询出所有异动单 对应的所有人员ID列表
            List<AttachmentManageInfo> changeRecordInfoList = new ArrayList<>();

            // 获取事件的实体和关键字
            String entityNumber = ((EntityEvent)evt).getEntityNumber();
            // The event must be an EntityEvent, and every business key must parse as a long, or
            // the cast or parse throws before anything is written.
            List<String> businessKeys = ((EntityEvent)evt).getBusinesskeys();
            List<Long> idList = businessKeys.stream().map(Long::parseLong).collect(Collectors.toList());

            // 批量查询异动单
            DynamicObject[] changeRecords = CHANGE_RECORD_SERVICE.loadEntityData(String.join(",",
                        "number", "modifytime", "employee","entryentity", "entryentity.chgentity",
                        "entryentity.assignment", "entryentity.dataid"),
                    idList, "id");

            // 记录各实体的dataId
            Map<String, Set<Long>> dataIdMap = new HashMap<>();
            // getEntityData adds only entity numbers found in allEntitySet, while dataIdMap
            // records data ids for every entry's entity.
            Set<String> targetEntitySet = new HashSet<>();
            // 收集所有的dataId & 实体，并构建异动数据对接详情
            getEntityData(allEntitySet, changeRecordInfoList, changeRecords, targetEntitySet, dataIdMap);

            // 如果没有取到实体，则不需要写入，直接结束即可
            if (targetEntitySet.isEmpty()) {
                // No change entry touches an entity with an attachment type, so nothing is
                // deleted, saved or renamed.
                return null;
            }
            // 各实体对应的附件字段
            attachKeyMap = Arrays.stream(attachTypes).filter(s ->
                StringUtils.isNotEmpty(s.getString("attachmentnumber")) && StringUtils.isNotEmpty(s.getString("personfield")) && targetEntitySet.contains(s.getString("entityobject.number")))
                .collect(Collectors.groupingBy(k -> k.getString("entityobject.number")
                    , Collectors.mapping(k -> k.getString("attachmentnumber"), Collectors.toSet())));
            // 异动单的人员id集合
            Set<Long> empIdSet = changeRecordInfoList.stream().map(AttachmentManageInfo::getEmpId).collect(Collectors.toSet());

            // 根据人员id集合获取要添加的附件信息
            Map<String, DynamicObject> empOrgMap = AttachmentEmployeeOrgUtil.batchSelectEmpOrg( new ArrayList<>(empIdSet));
            // Assignment data per employee id, passed with the org data into each new attachment
            // row.
            Map<Long, DynamicObject> assignmentMap = EMPLOYEE_SERVICE.getEmpAssignmentByEmpId(empIdSet);
            // The employee's current attachment URLs across the target entities; any synced URL
            // missing from this list is deleted below.
            Map<Long, List<String>> empAttachmentMap = AttachmentSyncUtil.getEmpAttachmentMap( targetEntitySet, attachKeyMap, empFieldNumberMap, empIdSet);
            // 查询人员所有已同步的附件信息
            DynamicObject[] attManageDys = ATTACK_MANAGE_HELPER.load(String.join(",", "id", "attachmenturl", "employee", "attachment","attachmentfield", "entityobject"), new QFilter[]{
                new QFilter("employee", "in", empIdSet)
            });
            // URLs already stored in attachment management, grouped by employee id. Used to skip
            // detail URLs that already have a row.
            allAttachmentUrlMap = Arrays.stream(attManageDys).collect(Collectors.groupingBy(k -> k.getLong("employee.id"), Collectors.mapping(v -> v.getString("attachmenturl"), Collectors.toList())));

            // 构建异动单所有的附件信息及对应的人员id
            AttachmentSyncUtil.buildAttachmentInfoList(changeRecordInfoList, dataIdMap, targetEntitySet, attachKeyMap, empFieldNumberMap, entityMap);
            // The attachment list on each AttachmentManageInfo is filled by the call above, and
            // the loop below reads it. New rows and URLs to delete are collected first and written
            // after the loop.
            List<DynamicObject> newDyList = new ArrayList<>();
            List<String> deleteUrlList = new ArrayList<>();
            // 人员分组
            for (Long empId : empIdSet) {
                // Once per employee: the first info of the employee holds all of its files, as
                // buildAttachmentInfoList adds them to the first matching info.
                AttachmentManageInfo recordInfo = changeRecordInfoList.stream().filter(s-> Objects.equals(s.getEmpId(), empId)).findFirst().orElse(null);
                if (recordInfo != null){
                    List<AttachmentInfo> infoList = recordInfo.getAttachmentInfoList();
                    DynamicObject empOrg = empOrgMap.get(String.valueOf(recordInfo.getEmpId()));
                    DynamicObject empAssignDy = assignmentMap.get(recordInfo.getEmpId());
                    // Example: stored {u1,u2} and current {u2,u3}. A detail URL u3 gets a new row,
                    // u2 is left alone, and u1 is queued for deletion.
                    Set<String> allUrls = new HashSet<>(allAttachmentUrlMap.getOrDefault(empId,  new ArrayList<>()));
                    Set<String> empUrls = new HashSet<>(empAttachmentMap.getOrDefault(empId,  new ArrayList<>()));
                    Set<String> builtUrls = new HashSet<>();
                    if (infoList != null){
                        for (AttachmentInfo info : infoList) {
                            List<AttachmentDetail> attachmentDetail = info.getAttachmentDetail();
                            for (AttachmentDetail detail : attachmentDetail) {
                                String url = detail.getAttachmentUrl();
                                // Only URLs with no stored row for this employee produce a new
                                // row, once, however often the employee's details list them.
                                if (!allUrls.contains(url) && builtUrls.add(url)){
                                    AttachmentSyncUtil.buildAttachmentDy(newDyList, recordInfo, infoList, empOrg, empAssignDy, url);
                                }
                            }
                        }
                    }
                    for (String url : allUrls) {
                        if (!empUrls.contains(url)){
                            deleteUrlList.add(url);
                        }
                    }
                }
            }
            // 如果有需要删除的直接进行删除数据
            if(!deleteUrlList.isEmpty()){
                // Deletion is limited to rows of the batch's target entities, so rows of other
                // entities with the same URL stay.
                QFilter qFilter = new QFilter("entityobject.number", "in", targetEntitySet);
                qFilter.and("attachmenturl", "in", deleteUrlList);
                ATTACK_MANAGE_HELPER.deleteByFilter(new QFilter[]{qFilter});
            }
            // 保存新增的附件管理数据
            if (!newDyList.isEmpty()){
                // Runs after the delete, so the rename query below also finds the rows just saved.
                SaveServiceHelper.save(newDyList.toArray(new DynamicObject[0]));
            }

            // 更新附件管理的附件名称
            Map<String, String> urlNameMap = new HashMap<>(16);
            // URL to display name from every attachment detail; blank URLs are skipped, and a
            // later detail with the same URL overwrites the earlier name.
            for (AttachmentManageInfo attachmentManageInfo : changeRecordInfoList) {
                List<AttachmentInfo> attachmentInfoList = attachmentManageInfo.getAttachmentInfoList();
                if (attachmentInfoList == null) {
                    continue;
                }
                for (AttachmentInfo attachmentInfo : attachmentInfoList) {
                    List<AttachmentDetail> attachmentDetail = attachmentInfo.getAttachmentDetail();
                    for (AttachmentDetail detail : attachmentDetail) {
                        String url = detail.getAttachmentUrl();
                        if(StringUtils.isNotBlank(url)){
                            urlNameMap.put(url, detail.getAttachmentName());
                        }
                    }
                }
            }
            // Reloads by URL, which covers both existing and newly saved rows, then copies the
            // latest name onto each one.
            DynamicObject[] attManageDyArr = ATTACK_MANAGE_HELPER.load(String.join(",", "attachmentfilename", "attachmenturl"), new QFilter[]{
                new QFilter("attachmenturl", "in", urlNameMap.keySet())
            });
            if(attManageDyArr.length > 0){
                for (DynamicObject attManageDy : attManageDyArr) {
                    String url = attManageDy.getString("attachmenturl");
                    String fileName = urlNameMap.get(url);
                    attManageDy.set("attachmentfilename", fileName);
                }
                ATTACK_MANAGE_HELPER.update(attManageDyArr);
            }
        }catch (Exception e){
            // The exception is rethrown unchanged, so the event framework still receives the
            // failure.
            throw e;
        }
        return null;
    }


    /**
     * Builds one AttachmentManageInfo per change record, holding its number, employee id and
     * assignment id, and adds it to changeRecordInfoList. It also fills entitySet with the
     * attachment-bearing entity numbers and dataIdMap with entity number to data ids. Both
     * collections are outputs owned by the caller.
     */
    private static void getEntityData(Set<String> allEntitySet, List<AttachmentManageInfo> changeRecordInfoList
        , DynamicObject[] changeRecords, Set<String> entitySet, Map<String, Set<Long>> dataIdMap) {
        for (DynamicObject changeRecord : changeRecords) {
            // 包括异动单编码
            AttachmentManageInfo info = new AttachmentManageInfo();
            List<String> entityNumberList = new ArrayList<>();
            String number = changeRecord.getString("number");
            DynamicObjectCollection entryCol = changeRecord.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryCol) {
                String entityNum = entry.getString("chgentity.number");
                if (allEntitySet.contains(entityNum)){
                    entityNumberList.add(entityNum);
                }
                // Recorded even for entities outside allEntitySet, and duplicate data ids collapse
                // in the set.
                dataIdMap.computeIfAbsent(entityNum, k -> new HashSet<>())
                    .add(entry.getLong("dataid"));
            }
            info.setEmpNumber(number);
            info.setEmpId(changeRecord.getLong("employee.id"));
            info.setAssignId(changeRecord.getLong("employee.assignment.id"));
            changeRecordInfoList.add(info);
            entitySet.addAll(entityNumberList);
        }
    }

}
