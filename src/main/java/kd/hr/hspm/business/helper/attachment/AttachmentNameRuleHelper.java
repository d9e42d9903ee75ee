/*
 * Validates a batch of uploaded attachment files against a configured naming rule and records the
 * outcome of the batch. The rule's entries are read into an AttachmentRuleInfo that maps each name
 * segment position to its meaning. Each file name is then split on the rule's separator and
 * checked in turn for segment count, length, attachment type, allowed extension and a matching
 * employee. Every file, whether it passed or failed, gets an AttachmentRecordEntryInfo, and the
 * record is either created or updated through an id kept in the page cache. Files that fail are
 * also removed from the caller's map.
 */
package kd.hr.hspm.business.helper.attachment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hspm.business.infrastructure.client.hrpi.AttachmentEmployeeService;
import kd.hr.hspm.business.util.attachment.AttachmentRecordUtils;
import kd.hr.hspm.business.util.attachment.AttachmentUtil;
import kd.hr.hspm.common.entity.attachment.AttachmentRecordEntryInfo;
import kd.hr.hspm.common.entity.attachment.AttachmentRecordInfo;
import kd.hr.hspm.common.entity.attachment.AttachmentRuleInfo;
import kd.hr.hspm.common.entity.attachment.AttachmentUploadFileNameAndAttTypeInfo;
import kd.hr.hspm.common.enums.attachment.AttachmentEmployeeModelEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentRecordSuccessfulEnum;
import kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO;

/**
 * 附件规则解析类
 */
public class AttachmentNameRuleHelper {

    /**
     * 解析命名规则
     *
     * @param ruleId                附件命名规则id
     * @param fileNameAndUrlMap     附件信息（附件名称，url）
     * @param model                 数据模型
     * @param view                  视图
     * @return List 返回符合规则的有效附件
     */
    public static List<AttachmentUploadFileNameAndAttTypeInfo> getValidAttachFiles(Long ruleId, Map<String, String> fileNameAndUrlMap,
                                                                                   IDataModel model, IFormView view) {
        //附件记录保存
        String attachmentRecordId= view.getPageCache().get("attachmentrecordid");

        // The total is taken before extraction because extractTypeNames removes invalid names from
        // this same map, so reading the size afterwards would give only the files that passed.
        int size = fileNameAndUrlMap.size();
        Date startTime = new Date();

        // Keyed by file name, this map collects one entry for every processed file, successes
        // included, despite its name; its values become the entries of the saved record.
        Map<String, AttachmentRecordEntryInfo> invalidFiles = new HashMap<>();
        DynamicObject rule = queryAttachNameRule(ruleId);

        if (rule == null) {
            // A missing rule ends the call with null, not an empty list, and nothing is saved to
            // the record.
            return null;
        }

        //获取分隔符
        String splitSign = rule.getString("splitsign");
        AttachmentRuleInfo attachmentRuleInfo = parseRuleConditionList(rule);
        attachmentRuleInfo.setSplitSign(splitSign);

        //解析附件名称
        List<AttachmentUploadFileNameAndAttTypeInfo> dataList = extractTypeNames(fileNameAndUrlMap, attachmentRuleInfo, invalidFiles);
        // The current user is loaded so that a newly created record can be tied to who ran the
        // upload.
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject bosUser = BusinessDataServiceHelper.loadSingle(Long.valueOf(userId), "bos_user");
        Date endTime = new Date();
        // The first two counts are the number of files submitted and the number that passed. Every
        // failure reason and success detail gathered during extraction is attached as the record's
        // entries.
        AttachmentRecordInfo info = new AttachmentRecordInfo(size, dataList.size(), "3", startTime, endTime, "3", new ArrayList<>(invalidFiles.values()));

        //保存记录
        if (StringUtils.isBlank(attachmentRecordId)) {
            // On the first call in a page there is no cached id, so a record is created and its id
            // is cached. Later calls from the same page overwrite that same record instead of
            // adding new ones.
            String infoId = AttachmentRecordUtils.saveRecord(info,bosUser);
            view.getPageCache().put("attachmentrecordid",infoId);
        }else {
            info.setId(attachmentRecordId);
            AttachmentRecordUtils.updateRecordById(info);
        }

        return dataList;
    }

    /**
     * 查询附件命名规则实体
     *
     * @param ruleId 附件命名规则id
     * @return DynamicObject 附件命名规则实体
     */
    public static DynamicObject queryAttachNameRule(Long ruleId) {
        // The rule header and all of its ruleentity rows, with the person-field details, are
        // loaded in a single call. The caller treats a null result as a missing rule.
        return BusinessDataServiceHelper.loadSingle("hspm_attachnamerule", "splitsign,id,number,name,ruleentity,ruleentity.fixval,ruleentity.attachmenttype," +
                        "ruleentity.personfield,ruleentity.format,ruleentity.entityobject,ruleentity.fieldname,ruleentity.fieldnumber,ruleentity.attributetype",
                new QFilter("id", "=", ruleId).toArray());
    }

    /**
     * 解析规则实体条件项
     *
     * @param rule 规则实体
     * @return AttachmentRuleInfo 规则条件分类
     */
    public static AttachmentRuleInfo parseRuleConditionList(DynamicObject rule) {
        // Each row of ruleentity describes one segment of the file name, and the row index is the
        // segment's position after splitting.
        DynamicObjectCollection objCol = rule.getDynamicObjectCollection("ruleentity");

        AttachmentRuleInfo attachmentRuleInfo = new AttachmentRuleInfo();
        attachmentRuleInfo.setRuleObj(rule);
        Map<String, Map<String, Integer>> empDataMap = new HashMap<>();
        Map<Integer, String> finalDataMap = new HashMap<>();
        //查询主实体字段映射
        List<EmployeeModelConfigDTO> employeeModelConfigDTOS = (List<EmployeeModelConfigDTO>)HRMServiceHelper
                .invokeBizService("hrmp", "hrpi", "IHRPIEmployeeModelConfigService",
                        "listAllConfig", new Object[0]);
        // Entity numbers are mapped to their employee field for configs of the EMPLOYEE_AP model.
        // If an entity number appears more than once, the later config wins.
        Map<String, String> hrBillFldKeysMap= employeeModelConfigDTOS.stream().filter(Objects::nonNull).filter(dto -> dto.getEntityNumber() != null)
                .filter(dto -> dto.getEmployeeField() != null)
                .filter(dto -> AttachmentEmployeeModelEnum.EMPLOYEE_AP.getCode().equals(dto.getEmployeeModel()))
                .collect(Collectors.toMap(EmployeeModelConfigDTO::getEntityNumber, EmployeeModelConfigDTO::getEmployeeField, (oldValue, newValue) -> newValue));

        //查询任职主实体字段映射
        Map<String, String> hrAssignmentFldKeysMap = employeeModelConfigDTOS.stream().filter(Objects::nonNull).filter(dto -> dto.getEntityNumber() != null)
                .filter(dto -> dto.getAssignmentField() != null)
                .filter(dto -> AttachmentEmployeeModelEnum.ASSIGNMENT_AP.getCode().equals(dto.getEmployeeModel()))
                .collect(Collectors.toMap(EmployeeModelConfigDTO::getEntityNumber, EmployeeModelConfigDTO::getAssignmentField, (oldValue, newValue) -> newValue));
        attachmentRuleInfo.setHrBillFldKeysMap(hrBillFldKeysMap);
        attachmentRuleInfo.setHrAssignmentFldKeysMap(hrAssignmentFldKeysMap);

        // The entry count is the exact number of segments that a valid file name must split into.
        attachmentRuleInfo.setSize(objCol.size());

        for (int i = 0; i < objCol.size(); i++) {
            DynamicObject condition = objCol.get(i);
            String buType = condition.getString("attributetype");
            // Type "1" is a fixed text segment and type "2" is a person field. Type "3" marks the
            // attachment type segment and type "4" the date segment. Any other value is ignored.
            switch (buType) {
                case "1":
                    String fixVal = condition.getString("fixval");
                    finalDataMap.put(i, fixVal);
                    break;
                case "2":
                    DynamicObject personField = condition.getDynamicObject("personfield");
                    DynamicObject entity = personField.getDynamicObject("entityobject");
                    String number = entity.getString("number");
                    String fieldNumber = personField.getString("fieldnumber");
                    // For hrpi_employee only the empnumber and name fields are recorded as
                    // positions, and any other field of that entity is dropped by the break.
                    // Fields of other entities are grouped by entity number as field number to
                    // segment position.
                    if ("hrpi_employee".equals(number)) {
                        if ("empnumber".equals(fieldNumber)) {
                            attachmentRuleInfo.setEmpNumberRow(i);
                        }
                        if ("name".equals(fieldNumber)) {
                            attachmentRuleInfo.setEmpNameRow(i);
                        }
                        break;
                    }
                    Map<String, Integer> fieldMap = empDataMap.computeIfAbsent(number, key -> new HashMap<>());
                    fieldMap.put(fieldNumber, i);
                    break;
                case "3":
                    attachmentRuleInfo.setAttachmentTypeRow(i);
                    break;
                case "4":
                    attachmentRuleInfo.setDateRow(i);
                    break;
                default:
                    break;

            }
        }
        attachmentRuleInfo.setEmpDataRowMap(empDataMap);
        attachmentRuleInfo.setFinalDataRowMap(finalDataMap);
        return attachmentRuleInfo;
    }


    /**
     * 附件分类类型提取
     *
     * @return List 返回解析好的附件类型名称
     */
    public static List<AttachmentUploadFileNameAndAttTypeInfo> extractTypeNames(Map<String, String> fileNameAndUrlMap,
                                                                                AttachmentRuleInfo attachmentRuleInfo,
                                                                                Map<String, AttachmentRecordEntryInfo> invalidFiles) {

        // The indexing below unboxes these positions, so the rule must define an attachment type
        // segment, an employee name segment and an employee number segment.
        Integer typeRow = attachmentRuleInfo.getAttachmentTypeRow();
        Integer empNameRow = attachmentRuleInfo.getEmpNameRow();
        Integer empNumberRow = attachmentRuleInfo.getEmpNumberRow();
        Integer size = attachmentRuleInfo.getSize();
        // Type names and employee numbers are gathered into sets so each can be resolved with a
        // single batch query after the loop.
        Set<String> queryTypeSet = new HashSet<>();
        Set<String> empNumberSet = new HashSet<>();
        List<String> invalidFilesNameList = new ArrayList<>(8);
        List<AttachmentUploadFileNameAndAttTypeInfo> attInfoList = new ArrayList<>();
        for (Map.Entry<String, String> entry : fileNameAndUrlMap.entrySet()) {
            String fileName = entry.getKey();
            String fileUrl = entry.getValue();
            String fileExtension = AttachmentUtil.getFileExtension(fileName);
            String removeExtName = removeFileExtension(fileName);
            // The separator is quoted, so it splits as plain text even where it is a regex
            // character such as "."; trailing empty strings are dropped, so with a "_" separator
            // "E01_Sam_" gives two parts, not three.
            String[] parts = removeExtName.split(Pattern.quote(attachmentRuleInfo.getSplitSign()));

            // Example: a rule with 3 entries and separator "_" accepts "E01_Sam_Contract.pdf",
            // because "E01_Sam_Contract" splits into exactly 3 parts. "E01_Contract.pdf" gives 2
            // parts and is rejected here.
            if (parts.length != size) {
                AttachmentRecordEntryInfo attachmentRecordEntryInfo = invalidFiles.computeIfAbsent(fileName, key -> new AttachmentRecordEntryInfo());
                attachmentRecordEntryInfo.setErrReason(MessageFormat.format(
                        ResManager.loadKDString("文件格式有误，不符合命名规则:{0},文件名:{1}", "AttachmentNameRuleHelper_3", "hr-hspm-business"), attachmentRuleInfo.getRuleObj().getString("name"), fileName));
                attachmentRecordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.FAILURE.getCode());
                invalidFilesNameList.add(fileName);
                continue;
            }else if(fileName.length()>50){
                AttachmentRecordEntryInfo attachmentRecordEntryInfo = invalidFiles.computeIfAbsent(fileName, key -> new AttachmentRecordEntryInfo());
                attachmentRecordEntryInfo.setErrReason(String.format(ResManager.loadKDString("文件名超出50字符限制:%s",
                    "AttachmentNameRuleHelper_4", "hr-hspm-business"),fileName));
                attachmentRecordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.FAILURE.getCode());
                invalidFilesNameList.add(fileName);
                continue;
            }

            AttachmentUploadFileNameAndAttTypeInfo info = new AttachmentUploadFileNameAndAttTypeInfo();
            // The segments are taken by the positions parsed from the rule, so their meaning
            // depends only on the rule's entry order.
            String type = parts[typeRow];

            String empName = parts[empNameRow];
            String empNumber = parts[empNumberRow];
            empNumberSet.add(empNumber);
            queryTypeSet.add(type);
            info.setFileName(fileName);
            info.setFileNameExtension(fileExtension);
            info.setFileUrl(fileUrl);
            info.setEmpName(empName);
            info.setEmpNumber(empNumber);
            info.setAttTypeName(type);
            attInfoList.add(info);
        }
        // 转相应typeName的轻量级数据(name/id/fieldsuffix(String list))
        DynamicObjectCollection query = QueryServiceHelper.query("hspm_attachmenttype", "id,name,fieldsuffix,entityobject.id",
                new QFilter("name", "in", new ArrayList<>(queryTypeSet)).toArray());
        //过滤不符合命名规则的实体
        Set<String> typeNameSet = query.stream().map(queryRow -> queryRow.getString("name")).collect(Collectors.toSet());
        // Each type name is mapped to its id, its allowed extensions and its entity object id. If
        // two types share a name, the last row wins.
        Map<String, Map<String, Object>> nameToIdAndSuffixMap = query.stream().collect(Collectors.toMap(
            queryRow -> queryRow.getString("name"),
            queryRow -> {
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put("id", queryRow.getLong("id"));
                String fieldSuffix = queryRow.getString("fieldsuffix");
                String entityObjectId = queryRow.getString("entityobject.id");
                List<String> fileExtensionList = new ArrayList<>();
                if (fieldSuffix != null) {
                    // The first character is dropped, then the rest is split on commas and each
                    // piece again on underscores. Example: ",pdf,jpg_png" becomes "pdf,jpg_png"
                    // and then the list pdf, jpg, png. A null suffix leaves an empty list, so
                    // every extension of that type is rejected later.
                    String[] fieldSuffixArray = fieldSuffix.substring(1).split(",");
                    for (String fieldValue: fieldSuffixArray) {
                        fileExtensionList.addAll(Arrays.asList(fieldValue.split("_")));
                    }
                }
                fieldMap.put("fieldsuffix", fileExtensionList);
                fieldMap.put("entityobjectid",entityObjectId);
                return fieldMap;
            },
            (existing, replacement) -> replacement
        ));

        // 调服务获取对应的员工id/任职id/员工任职轻量级表记录id/行政组织id 记为empData
        QFilter empQF = buildEmpQF(empNumberSet);

        // Employees are loaded by the numbers found in the file names, limited by buildEmpQF to
        // current, valid versions with a non-deleted assignment.
        DynamicObject[] employeeData = AttachmentEmployeeService.getInstance().loadEntityData("id,empnumber,name,assignment", empQF);
        // Only the primary position-organisation relation of the primary assignment is queried, so
        // each employee should contribute at most one organisation.
        QFilter posorgrelQF = new QFilter("employee.empnumber", "in", empNumberSet);
        posorgrelQF.and("isprimary", "=", "1");
        posorgrelQF.and("assignment.isprimary", "=", "1");

        DynamicObjectCollection empposorgrelQueryData = QueryServiceHelper.query("hrpi_empposorgrel",
                "adminorg,employee,id,job,position,employee.empnumber,employee.name,adminorg.id",
                posorgrelQF.toArray());

        Map<String, Map<String, Object>> empDataMap = new HashMap<>();
        for (DynamicObject obj : employeeData) {
            String empNumber = obj.getString("empnumber");
            String empName = obj.getString("name");
            // Employees are keyed by number and name joined with "_", for example "E01_Sam". A
            // file matches only if both its number and its name segments agree with the stored
            // data.
            String empKey = empNumber + "_" + empName;
            Long empId = obj.getLong("id");
            Long assignmentId = obj.getLong("assignment.id");
            Map<String, Object> map = new HashMap<>();
            map.put("empId", empId);
            map.put("assignmentId", assignmentId);
            String assignmentStatus = obj.getString("assignment.assignmentstatus");
            if ("1".equals(assignmentStatus)) {
                // When one key has several rows, a row with assignment status "1" always replaces
                // the stored one. Any other status is stored only if the key is still empty, so
                // the order of rows does not let another status displace a status-"1" row.
                empDataMap.put(empKey, map); // 是在职的则覆盖离职的
            } else {
                empDataMap.computeIfAbsent(empKey, key -> map); // 是离职不覆盖在职的
            }
        }
        for (DynamicObject obj : empposorgrelQueryData) {
            String empNumber = obj.getString("employee.empnumber");
            String empName = obj.getString("employee.name");
            String empKey = empNumber + "_" + empName;
            Long adminOrgId = obj.getLong("adminorg.id");
            Long empposorgrelId = obj.getLong("id");
            // A relation row with no matching employee row (no current valid version, or a
            // deleted assignment) adds nothing, so its files fail as employee not found.
            Map<String, Object> map = empDataMap.get(empKey);
            if (map == null) {
                continue;
            }
            map.put("adminOrgId", adminOrgId);
            map.put("empposorgrelId", empposorgrelId);
        }

        // 遍历attInfoList 为每条数据设置数据
        for (Iterator<AttachmentUploadFileNameAndAttTypeInfo> iterator = attInfoList.iterator(); iterator.hasNext(); ) {
            AttachmentUploadFileNameAndAttTypeInfo info = iterator.next();
            String attTypeName = info.getAttTypeName();
            String fileNameExtension = info.getFileNameExtension();
            String fileName = info.getFileName();
            String empNumber = info.getEmpNumber();
            String empName = info.getEmpName();
            String empKey = empNumber + "_" + empName;
            // The checks run in order: known type, then allowed extension, then known employee.
            // Only the first failure is recorded, and once the type is known its id is kept on the
            // record entry even if the file later fails.
            if (typeNameSet.contains(attTypeName)) {
                Map<String, Object> dataMap = nameToIdAndSuffixMap.get(attTypeName);
                List<String> fieldSuffixList = (List<String>) dataMap.get("fieldsuffix");
                Long typeId = (Long) dataMap.get("id");
                String entityObjectId = (String) dataMap.get("entityobjectid");
                info.setAttTypeId(typeId);
                // The extension must match one of the type's listed suffixes exactly, as a
                // case-sensitive string comparison.
                if (fieldSuffixList.contains(fileNameExtension)) {
                    Map<String, Object> empData = empDataMap.get(empKey);
                    if (empData != null) {
                        Long empId = (Long) empData.get("empId");
                        Long assignmentId = (Long) empData.get("assignmentId");
                        Long adminOrgId = (Long) empData.get("adminOrgId");
                        Long empposorgrelId = (Long) empData.get("empposorgrelId");
                        info.setEmpId(empId);
                        info.setAssignmentId(assignmentId);
                        info.setAdminOrgId(adminOrgId);
                        info.setEmpPosorgrelId(empposorgrelId);


                        // A successful file is recorded with its type, employee and entity object
                        // so that the saved record can show where it went.
                        AttachmentRecordEntryInfo attachmentRecordEntryInfo = invalidFiles.computeIfAbsent(fileName, key -> new AttachmentRecordEntryInfo());
                        attachmentRecordEntryInfo.setAttTypeId(typeId);
                        attachmentRecordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.SUCCESS.getCode());
                        attachmentRecordEntryInfo.setEmpId(empId);
                        attachmentRecordEntryInfo.setEntityId(entityObjectId);
                    }else {
                        AttachmentRecordEntryInfo attachmentRecordEntryInfo = invalidFiles.computeIfAbsent(fileName, key -> new AttachmentRecordEntryInfo());
                        attachmentRecordEntryInfo.setErrReason(String.format(ResManager.loadKDString("找不到符合条件的员工：%s",
                            "AttachmentNameRuleHelper_0", "hr-hspm-business"),empKey));
                        attachmentRecordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.FAILURE.getCode());
                        attachmentRecordEntryInfo.setAttTypeId(typeId);
                        invalidFilesNameList.add(fileName);
                        iterator.remove();
                    }
                } else {
                    AttachmentRecordEntryInfo attachmentRecordEntryInfo = invalidFiles.computeIfAbsent(fileName, key -> new AttachmentRecordEntryInfo());
                    attachmentRecordEntryInfo.setErrReason(String.format(ResManager.loadKDString("文件后缀名不在允许范围内:%s",
                        "AttachmentNameRuleHelper_1", "hr-hspm-business"),fileName));
                    attachmentRecordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.FAILURE.getCode());
                    attachmentRecordEntryInfo.setAttTypeId(typeId);
                    invalidFilesNameList.add(fileName);
                    iterator.remove();
                }
            } else {
                AttachmentRecordEntryInfo attachmentRecordEntryInfo = invalidFiles.computeIfAbsent(fileName, key -> new AttachmentRecordEntryInfo());
                attachmentRecordEntryInfo.setErrReason(String.format(ResManager.loadKDString("未找到对应的附件类型:%s",
                    "AttachmentNameRuleHelper_2", "hr-hspm-business"),fileName));
                attachmentRecordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.FAILURE.getCode());
                invalidFilesNameList.add(fileName);
                iterator.remove();
            }
        }

        // 删除无效文件名
        invalidFilesNameList.forEach(fileNameAndUrlMap.keySet()::remove);

        return attInfoList;
    }

    /**
     * Limits the employee lookup to the given numbers on their current version with data status
     * "1" and a non-deleted assignment. An empty set gives an "in" filter with no values.
     */
    public static QFilter buildEmpQF(Set<String> empNumberSet) {
        QFilter empQF = new QFilter("empnumber", "in", empNumberSet);
        empQF.and("assignment.isdeleted", "=", "0");
        empQF.and("iscurrentversion", "=", "1");
        empQF.and("datastatus", "=", "1");
        return empQF;
    }

    /**
     * Only the text after the last dot is removed. For example "a.b.pdf" becomes "a.b", ".pdf"
     * becomes an empty string, and a name with no dot is returned unchanged.
     */
    public static String removeFileExtension(String fileName) {
        int lastDotPos = fileName.lastIndexOf('.');
        return lastDotPos != -1 ? fileName.substring(0, lastDotPos) : fileName;
    }


}
