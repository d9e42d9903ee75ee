/*
 * Imports employee attachments listed in a form's entry grid, running as a scheduled task. execute
 * finds the open view by pageId and makes sure an import record id exists, creating an in-progress
 * record when the form has none. It puts that id into the "hspm" app cache and then calls
 * attachmentBatchImport. That method first runs importCheck, which validates the header and every
 * row and returns the row indexes allowed to continue. Each valid row is then uploaded through a
 * service chosen by attachment key, and the returned object is saved. Per-URL results and
 * success/fail counts go into the same cache, and the import record is completed unless the task
 * reports it was stopped.
 */
package kd.hr.hspm.business.application.task.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hspm.business.domain.attachment.service.AttachmentBatchImportDomainServiceFactory;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentNameRuleDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentTypeDomainService;
import kd.hr.hspm.business.util.OperationUtil;
import kd.hr.hspm.business.util.attachment.AttachmentSyncUtil;
import kd.hr.hspm.business.util.attachment.AttachmentUtil;
import kd.hr.hspm.common.entity.attachment.AttachmentRecordEntryInfo;
import kd.hr.hspm.common.entity.attachment.AttachmentRecordInfo;
import kd.hr.hspm.common.enums.attachment.AttachmentImportResultEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentRecordLogTypeEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentRecordStatusEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentRecordSuccessfulEnum;

/**
 * The scheduler calls execute with the request context and a parameter map; the only parameter
 * read is "pageId".
 */
public class AttachmentBatchImportTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(AttachmentBatchImportTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        Date startDate = new Date();
        // When the map carries no usable pageId, nothing is imported and only the elapsed time is
        // logged.
        String pageId = (String) map.get("pageId");
        if (StringUtils.isNotBlank(pageId)) {
            SessionManager sessionManager = new SessionManager();
            IFormView view = sessionManager.getView(pageId);
            // All further work reads this one data entity from the session view, so rows and
            // header values are those currently held by that page.
            DynamicObject dataEntity = view.getModel().getDataEntity(true);
            String attachmentRecordId = dataEntity.getString("attachmentimportid");
            // An id already on the form is reused so results land on the same record. Otherwise an
            // in-progress record with zero counts and no entries is saved first, and the id it
            // returns is used.
            if (StringUtils.isBlank(attachmentRecordId)) {
                AttachmentRecordInfo progressRecordInfo = new AttachmentRecordInfo(0, 0,
                        AttachmentRecordStatusEnum.PROGRESS.getCode(), startDate, new Date(),
                        AttachmentRecordLogTypeEnum.IMPORT.getCode(), new ArrayList<>());
                attachmentRecordId = AttachmentUtil.saveAttachmentRecord(progressRecordInfo);
            }
            IHRAppCache cache = HRAppCache.get("hspm");
            // The id is published under "attachmentimportid" in the shared hspm cache before any
            // rows are processed.
            cache.put("attachmentimportid", attachmentRecordId);
            // Called before processing starts; the later isStop() check decides whether the final
            // record is saved.
            checkIsStop();
            attachmentBatchImport(dataEntity, startDate, attachmentRecordId);
        }
        Date endDate = new Date();
        // Logs total wall-clock milliseconds, measured from the startDate that is also stored on
        // the import record.
        LOG.info("附件批量导入定时任务执行完成，耗时：{}ms", endDate.getTime() - startDate.getTime());
    }

    /**
     * Runs in two phases. importCheck validates and may end the run, having already saved the
     * record and cache. The loop then uploads and saves each valid row, collects per-row record
     * entries, and finally writes cache results, the completed record and, if needed, a type sync
     * job.
     */
    private void attachmentBatchImport(DynamicObject dataEntity, Date startDate, String attachmentRecordId) {
        // 第一阶段：检查
        ImportCheckResult checkResult = importCheck(dataEntity, startDate, attachmentRecordId);
        // When canProceed is false, importCheck has already written the failed record and the
        // cache results, so nothing is left to do.
        if (!checkResult.canProceed) {
            return;
        }
        // 第二阶段：处理数据
        DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("attachmententity");

        // 预先获取所有附件类型的实体对象和属性
        Object[] attachmentTypeIdArray = entryCollection.stream()
                .filter(attachmentEntry -> attachmentEntry.getDynamicObject("attachmenttype") != null)
                .map(attachmentEntry -> attachmentEntry.getDynamicObject("attachmenttype").getPkValue()).toArray();
        // Attachment types are loaded in one batch, keyed by primary key. Rows without a type are
        // filtered out above, so the array holds only ids that are present.
        Map<Object, DynamicObject> attachmentTypeMap = IAttachmentTypeDomainService.getInstance()
                .loadFromCache(attachmentTypeIdArray);
        List<AttachmentRecordEntryInfo> recordEntryInfoList = new ArrayList<>(10);
        Map<String, String> importResultMap = new HashMap<>(16);
        int totalCount = entryCollection.size();
        // Every row's first attachment URL starts out as FAIL. Rows rejected by the check keep
        // that result, while rows processed below overwrite it.
        for (DynamicObject entry : entryCollection) {
            DynamicObjectCollection attachmentFieldCollection = entry.getDynamicObjectCollection("empattachment");
            if (!CollectionUtils.isEmpty(attachmentFieldCollection)) {
                String attUrl = attachmentFieldCollection.get(0).getDynamicObject("fbasedataid").getString("url");
                if (attUrl != null) {
                    importResultMap.put(attUrl, AttachmentImportResultEnum.FAIL.getCode()); // 处理时更新状态
                }
            }
        }
        // successCount also includes rows already marked SUCCESS before this run;
        // successCountentity counts only those, so they can be subtracted from the record totals
        // later.
        int successCount = 0;
        int failCount = 0;
        int processedCount = 0;
        int successCountentity = 0;
        // Filled with URL to attachment type id pairs after each successful save, and handed to a
        // sync job at the end.
        Map<String, Long> attachmentUrlTypeIdMap = new HashMap<>();

        // Only indexes returned by the check are visited. index is the 1-based row number used in
        // messages.
        for (Integer entryIndex : checkResult.validEntryIndexes) {
            int index = entryIndex + 1;
            StringBuilder entryMessage = new StringBuilder();
            DynamicObject entry = entryCollection.get(entryIndex);
            String importResult = entry.getString("combofield");
            // Rows whose combofield already says SUCCESS are not uploaded again. They are counted
            // and marked SUCCESS in the result map, but add no record entry and send no progress
            // feedback.
            if (AttachmentImportResultEnum.SUCCESS.getCode().equals(importResult)) {
                successCount += 1;
                successCountentity += 1;
                DynamicObjectCollection attachmentFieldCollection = entry.getDynamicObjectCollection("empattachment");
                if (!CollectionUtils.isEmpty(attachmentFieldCollection)) {
                    String attUrl = attachmentFieldCollection.get(0).getDynamicObject("fbasedataid").getString("url");
                    if (attUrl != null) {
                        importResultMap.put(attUrl, AttachmentImportResultEnum.SUCCESS.getCode()); // 处理时更新状态
                    }
                }
                processedCount += 1;
                continue;
            }

            DynamicObject employee = entry.getDynamicObject("employee");
            DynamicObject attachmentType = entry.getDynamicObject("attachmenttype");
            // Swaps the row's type reference for the batch-loaded type object, which is then read
            // for entityobject, id and attachmentnumber.
            attachmentType = attachmentTypeMap.get(attachmentType.getPkValue());
            DynamicObject entityObject = attachmentType.getDynamicObject("entityobject");
            DynamicObjectCollection attachmentFieldCollection = entry.getDynamicObjectCollection("empattachment");
            // Only the first attachment of the row is used; its URL is the key for the per-row
            // result in importResultMap.
            String attUrl = attachmentFieldCollection.get(0).getDynamicObject("fbasedataid").getString("url"); // 获取附件url
            AttachmentRecordEntryInfo recordEntryInfo = new AttachmentRecordEntryInfo();
            recordEntryInfo.setEmpId(employee.getLong("id"));
            recordEntryInfo.setAttTypeId(attachmentType.getLong("id"));
            recordEntryInfo.setEntityId(entityObject.getString("id"));
            try {
                // The attach key derived from the type picks which upload service handles this row
                // in the factory call below.
                String attachKey = AttachmentUtil.getAttachKey(attachmentType);
                String attachNumber = attachmentType.getString("attachmentnumber");
                // 获取附件导入服务并执行上传操作
                DynamicObject employeeAp = AttachmentBatchImportDomainServiceFactory
                        .getService(attachKey)
                        .upload(dataEntity, entry);
                // The entity name of the object returned by upload decides the save path below.
                String employeeApNumber = employeeAp.getDataEntityType().getName();
                // The employee main entity is saved through the "confirmchange" operation, with
                // boChange, ishasright and skipCheckDataPermission set to true. Any other entity
                // is saved through saveOperate with default options.
                if ("hrpi_employee".equals(employeeApNumber)) {
                    OperateOption operateOption = OperateOption.create();
                    operateOption.setVariableValue("boChange", String.valueOf(true));
                    operateOption.setVariableValue("ishasright", "true");
                    operateOption.setVariableValue("skipCheckDataPermission", "true");
                    OperationResult operationResult = OperationServiceHelper
                            .executeOperate("confirmchange", employeeApNumber,
                                    new DynamicObject[] {employeeAp}, operateOption);
                    // Only a non-blank message is appended. The row's outcome is decided solely by
                    // whether entryMessage is non-empty after this block.
                    if (!operationResult.isSuccess()) {
                        String message = OperationUtil.getMessage(operationResult);
                        if (StringUtils.isNotBlank(message)) {
                            entryMessage.append(String.format(
                                    ResManager.loadKDString("分录第%d行保存员工主实体失败，%s",
                                            "AttachmentBatchImportTask_0", "hr-hspm-business", new Object[0]),
                                    index, message));
                        }
                    } else {
                        // After a successful operation, the saved object's URL/type pairs are
                        // added to attachmentUrlTypeIdMap for the later sync job.
                        AttachmentSyncUtil.getAttachmentUrlTypeIdMap(employeeAp, attachmentType.getLong("id"), attachNumber, attachmentUrlTypeIdMap);
                    }
                } else {
                    // Any entity name other than hrpi_employee is treated as an employee sub-table
                    // and saved directly.
                    OperationResult operationResult = SaveServiceHelper
                            .saveOperate(employeeApNumber,
                                    new DynamicObject[]{employeeAp},
                                    OperateOption.create());
                    if (!operationResult.isSuccess()) {
                        String message = OperationUtil.getMessage(operationResult);
                        if (StringUtils.isNotBlank(message)) {
                            entryMessage.append(String.format(
                                    ResManager.loadKDString("分录第%d行保存人员附表失败，%s",
                                            "AttachmentBatchImportTask_1", "hr-hspm-business", new Object[0]),
                                    index, message));
                        }
                    } else {
                        // Same URL/type collection as the employee branch, done only after a
                        // successful save.
                        AttachmentSyncUtil.getAttachmentUrlTypeIdMap(employeeAp, attachmentType.getLong("id"), attachNumber, attachmentUrlTypeIdMap);
                    }
                }
            } catch (Exception e) {
                // Any exception from the upload or save is logged and turned into a row message.
                // The loop then goes on to the next row instead of ending the whole import.
                LOG.error(e);
                entryMessage.append(String.format(
                        ResManager.loadKDString("分录第%d行%s",
                                "AttachmentBatchImportTask_2", "hr-hspm-business", new Object[0]),
                        index, e.getMessage()));
            }
            // A non-empty message marks the row FAIL in both the record entry and the result map;
            // otherwise it is SUCCESS.
            if (StringUtils.isNotBlank(entryMessage)) {
                failCount += 1;
                recordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.FAILURE.getCode());
                recordEntryInfo.setErrReason(entryMessage.toString());
                importResultMap.put(attUrl, AttachmentImportResultEnum.FAIL.getCode()); // 处理时更新状态
            } else {
                successCount += 1;
                recordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.SUCCESS.getCode());
                importResultMap.put(attUrl, AttachmentImportResultEnum.SUCCESS.getCode()); // 处理时更新状态
            }
            recordEntryInfoList.add(recordEntryInfo);
            processedCount += 1;
            // totalCount counts every row, including rejected and already-successful ones, so
            // progress may not reach 100. For example, with 4 rows and 3 processed, this gives
            // 100*3/4 = 75. The check rejects an empty grid, so totalCount is at least 1 here.
            int progress = 100 * processedCount / totalCount;
            feedbackProgress(progress);
        }
        // Rows excluded by the check count as failures. For example, 5 rows with 3 valid indexes
        // add 2 to failCount.
        failCount += totalCount - checkResult.validEntryIndexes.size();
        IHRAppCache cache = HRAppCache.get("hspm");
        // These cache writes replace the map set in the first FAIL pass with the final per-URL
        // outcomes, plus the two totals.
        cache.put("importResultMap", SerializationUtils.toJsonString(importResultMap));
        Map<String, Integer> importIndexMap = new HashMap<>(16);
        importIndexMap.put("successCount", successCount);
        importIndexMap.put("failCount", failCount);
        cache.put("importCountMap", SerializationUtils.toJsonString(importIndexMap));
        // 最后再次校验是否停止
        if (!isStop()) {
            // 如果没有停止，则保存导入记录
            cache.remove("taskStop");
            // Rows that were already successful are left out of both totals. For example, with 5
            // rows, 1 already successful and 2 newly successful, the record gets total 4 and
            // success 3-1 = 2. Its entries hold only the rows processed in this run.
            AttachmentRecordInfo recordInfo = new AttachmentRecordInfo(totalCount - successCountentity,
                    successCount - successCountentity, AttachmentRecordStatusEnum.COMPLETED.getCode(),
                    startDate, new Date(), AttachmentRecordLogTypeEnum.IMPORT.getCode(), recordEntryInfoList);
            recordInfo.setId(attachmentRecordId);
            AttachmentUtil.saveAttachmentRecord(recordInfo);
        }
        // The sync job is queued outside the stop check, whenever at least one successful save
        // produced a URL/type pair.
        if (attachmentUrlTypeIdMap.size() > 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("urlAndTypeMap", attachmentUrlTypeIdMap);
            AttachmentSyncUtil.syncTypeJob(map);
        }
    }

    /**
     * 导入校验逻辑
     *
     * @param dataEntity         实体对象
     * @param startDate          开始日期
     * @param attachmentRecordId 附件记录id
     * @return 校验结果
     */
    private ImportCheckResult importCheck(DynamicObject dataEntity, Date startDate, String attachmentRecordId) {
        // headerErrors only ever holds the single combined header message. entryErrors gets one
        // entry per invalid row.
        List<AttachmentRecordEntryInfo> headerErrors = new ArrayList<>();
        List<AttachmentRecordEntryInfo> entryErrors = new ArrayList<>();
        StringBuilder message = new StringBuilder();
        int totalCount = 0;
        // Header checks are collected into one message instead of stopping at the first failure,
        // so a single record entry can list all header problems.
        String importType = dataEntity.getString("importtype");
        if (StringUtils.isBlank(importType)) {
            message.append(ResManager.loadKDString("导入类型不能为空。",
                    "AttachmentBatchImportTask_6", "hr-hspm-business", new Object[0]));
        }
        String addNewOnDuplicate = dataEntity.getString("addnewonduplicate");
        if (StringUtils.isBlank(addNewOnDuplicate)) {
            message.append(ResManager.loadKDString("同名文件允许新增导入不能为空。",
                    "AttachmentBatchImportTask_7", "hr-hspm-business", new Object[0]));
        }
        DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("attachmententity");
        if (CollectionUtils.isEmpty(entryCollection)) {
            message.append(ResManager.loadKDString("分录不能为空。",
                    "AttachmentBatchImportTask_8", "hr-hspm-business", new Object[0]));
        } else {
            // totalCount stays 0 when the grid is empty, and that 0 is what the failed record and
            // the cache counts report.
            totalCount = entryCollection.size();
        }
        // When any header check fails, the record is saved as completed with no successes. Every
        // attachment URL is marked FAIL in the cache, the counts are set to 0 success and
        // totalCount failures, and no row is processed.
        if (StringUtils.isNotBlank(message)) {
            headerErrors.add(new AttachmentRecordEntryInfo(AttachmentRecordSuccessfulEnum.FAILURE.getCode(),
                    message.toString()));
            AttachmentRecordInfo recordInfo = new AttachmentRecordInfo(totalCount, 0,
                    AttachmentRecordStatusEnum.COMPLETED.getCode(), startDate, new Date(),
                    AttachmentRecordLogTypeEnum.IMPORT.getCode(), headerErrors);
            recordInfo.setId(attachmentRecordId);
            AttachmentUtil.saveAttachmentRecord(recordInfo);
            Map<String,String> importResultMap = new HashMap<>(16);
            for (DynamicObject entry : entryCollection) {
                DynamicObjectCollection attachmentFieldCollection = entry.getDynamicObjectCollection("empattachment");
                if (!CollectionUtils.isEmpty(attachmentFieldCollection)) {
                    DynamicObject attObj = attachmentFieldCollection.get(0).getDynamicObject("fbasedataid");
                    String url = attObj.getString("url");
                    if (url != null){
                        importResultMap.put(url,AttachmentImportResultEnum.FAIL.getCode());
                    }
                }
            }
            IHRAppCache cache = HRAppCache.get("hspm");
            cache.put("importResultMap",SerializationUtils.toJsonString(importResultMap));
            Map<String,Integer> importIndexMap = new HashMap<>(16);
            importIndexMap.put("successCount",0);
            importIndexMap.put("failCount",totalCount);
            cache.put("importCountMap",SerializationUtils.toJsonString(importIndexMap));
            // Returns canProceed false with an empty index list, which makes attachmentBatchImport
            // return at once.
            return new ImportCheckResult(false, new ArrayList<>());
        }

        // 对每一行的数据进行校验
        Object[] attachmentTypeIdArray = entryCollection.stream()
                .filter(attachmentEntry -> attachmentEntry.getDynamicObject("attachmenttype") != null)
                .map(attachmentEntry -> attachmentEntry.getDynamicObject("attachmenttype").getPkValue()).toArray();
        // Same batch type load as in attachmentBatchImport, so rows are validated against the
        // loaded type objects instead of the row references.
        Map<Object, DynamicObject> attachmentTypeMap = IAttachmentTypeDomainService.getInstance()
                .loadFromCache(attachmentTypeIdArray);

        List<Integer> validEntryIndexes = new ArrayList<>();
        // i stays 0-based because the returned indexes are used to fetch rows by position later.
        // index is 1-based for messages only.
        for (int i = 0; i < entryCollection.size(); i++) {
            int index = i + 1;
            StringBuilder entryMessage = new StringBuilder();
            DynamicObject entry = entryCollection.get(i);

            String importResult = entry.getString("combofield");
            // Already-successful rows skip every check and are passed through, so the import loop
            // can count them without uploading them again.
            if (AttachmentImportResultEnum.SUCCESS.getCode().equals(importResult)) {
                // 如果已经成功导入，直接跳过检查，加入有效分录编号集合
                validEntryIndexes.add(i);
                continue;
            }
            // 检查员工
            DynamicObject employee = entry.getDynamicObject("employee");
            if (employee == null) {
                entryMessage.append(String.format(
                        ResManager.loadKDString("分录第%d行的员工不能为空。",
                                "AttachmentBatchImportTask_9", "hr-hspm-business", new Object[0]), index));
            }
            // 检查附件类型
            DynamicObject attachmentType = entry.getDynamicObject("attachmenttype");
            if (attachmentType == null) {
                entryMessage.append(String.format(
                        ResManager.loadKDString("分录第%d行的附件类型不能为空。",
                                "AttachmentBatchImportTask_10", "hr-hspm-business", new Object[0]), index));
            } else {
                // 检查附件类型的人员附件分类和对应附件面板是否存在
                attachmentType = attachmentTypeMap.get(attachmentType.getPkValue());
                // A type id not found in the loaded map fails the row, and the suffix check further
                // down is skipped for it.
                if (attachmentType != null) {
                    String attachmentTypeName = attachmentType.getString("name");
                    DynamicObject entityObject = attachmentType.getDynamicObject("entityobject");
                    if (entityObject == null) {
                        entryMessage.append(String.format(
                                ResManager.loadKDString("分录第%d行的附件类型:%s的人员附件分类不能为空。",
                                        "AttachmentBatchImportTask_11", "hr-hspm-business", new Object[0]),
                                index, attachmentTypeName
                        ));
                    }
                    String attachmentNumber = attachmentType.getString("attachmentnumber");
                    if (StringUtils.isBlank(attachmentNumber)) {
                        entryMessage.append(String.format(
                                ResManager.loadKDString("分录第%d行的附件类型:%s的对应附件面板不能为空。",
                                        "AttachmentBatchImportTask_12", "hr-hspm-business", new Object[0]),
                                index, attachmentTypeName
                        ));
                    }
                    // 检查文件使用类型
                    String fieldSuffix = attachmentType.getString("fieldsuffix");
                    if (StringUtils.isBlank(fieldSuffix)) {
                        entryMessage.append(String.format(
                                ResManager.loadKDString("分录第%d行的附件类型:%s的文件使用类型不能为空。",
                                        "AttachmentBatchImportTask_13", "hr-hspm-business", new Object[0]),
                                index, attachmentTypeName
                        ));
                    }
                } else {
                    entryMessage.append(String.format(
                            ResManager.loadKDString("分录第%d行的附件类型不存在。",
                                    "AttachmentBatchImportTask_18", "hr-hspm-business", new Object[0]), index));
                }
            }
            // 检查命名规则
            DynamicObject attachmentNameRuleEntry = entry.getDynamicObject("attachmentruleentity");
            // A row without a naming rule fails. The header rule is compared only when the row has
            // a rule.
            if (attachmentNameRuleEntry == null) {
                entryMessage.append(String.format(
                        ResManager.loadKDString("分录%d行的命名规则不能为空。",
                                "AttachmentBatchImportTask_14", "hr-hspm-business", new Object[0]),
                        index));
            } else {
                // The comparison runs only when the header has a rule and it loads; otherwise any
                // row rule is accepted.
                DynamicObject attachmentNameRule = dataEntity.getDynamicObject("attachmentnamerule");
                if (attachmentNameRule != null) {
                    // 如果表头的命名规则不等于分录的命名规则，则提示
                    attachmentNameRule = IAttachmentNameRuleDomainService.getInstance().load(attachmentNameRule.getPkValue());
                    if (attachmentNameRule != null) {
                        // Rules match by id only, so the header rule and the row rule must be the
                        // same record.
                        if (attachmentNameRule.getLong("id") != attachmentNameRuleEntry.getLong("id")) {
                            entryMessage.append(String.format(
                                    ResManager.loadKDString("表头的命名规则和分录第%d行的命名规则不一致。",
                                            "AttachmentBatchImportTask_15", "hr-hspm-business", new Object[0]),
                                    index));
                        }
                    }
                }
            }
            DynamicObjectCollection attachmentFieldCollection = entry.getDynamicObjectCollection("empattachment");
            if (CollectionUtils.isEmpty(attachmentFieldCollection)) {
                entryMessage.append(String.format(
                        ResManager.loadKDString("分录第%d行的附件不能为空。",
                                "AttachmentBatchImportTask_16", "hr-hspm-business", new Object[0]),
                        index));
            } else {
                // 检查附件文件名后缀是否在附件类型对应的文件使用类型范围内
                String attName = attachmentFieldCollection.get(0).getDynamicObject("fbasedataid").getString("name");
                // Only the first attachment's name is checked, which matches the single URL used
                // during import.
                String fileExtension = AttachmentUtil.getFileExtension(attName);
                // attachmentType is the loaded object here, or null when missing or not found. A
                // null type skips the suffix check.
                if (attachmentType != null) {
                    String fieldSuffix = attachmentType.getString("fieldsuffix");
                    if (StringUtils.isNotBlank(fieldSuffix)) {
                        List<String> fieldSuffixList = new ArrayList<>(10);
                        // The first character of fieldsuffix is dropped, then the text is split on
                        // commas and each part on underscores. For example, ",pdf_doc,jpg" gives
                        // pdf, doc and jpg. The extension must equal one of these exactly, since
                        // List.contains uses equals.
                        String[] fieldSuffixArray = fieldSuffix.substring(1).split(",");
                        for (String fieldValue : fieldSuffixArray) {
                            fieldSuffixList.addAll(Arrays.asList(fieldValue.split("_")));
                        }
                        if (!fieldSuffixList.contains(fileExtension)) {
                            entryMessage.append(String.format(
                                    ResManager.loadKDString("分录第%d行的附件:%s不在文件使用类型范围内。",
                                            "AttachmentBatchImportTask_17", "hr-hspm-business", new Object[0]),
                                    index, attName));
                        }
                    }
                }
            }
            // Any message makes the row invalid, and its index is left out of the result, so the
            // import loop never visits it.
            if (StringUtils.isNotBlank(entryMessage)) {
                // 存在问题，记录分录错误信息
                entryErrors.add(new AttachmentRecordEntryInfo(AttachmentRecordSuccessfulEnum.FAILURE.getCode(),
                        entryMessage.toString()));
            } else {
                // 没有问题，加入有效分录编号集合
                validEntryIndexes.add(i);
            }
        }
        // 如果存在错误，则保存错误信息
        if (!entryErrors.isEmpty()) {
            // headerErrors is always empty at this point, because header failures returned
            // earlier. The record gets only row errors and no counts: the final update adds the
            // row total and the successes, since updates add to the stored counts.
            List<AttachmentRecordEntryInfo> allErrors = new ArrayList<>();
            allErrors.addAll(headerErrors);
            allErrors.addAll(entryErrors);
            AttachmentRecordInfo recordInfo = new AttachmentRecordInfo(0, 0,
                    AttachmentRecordStatusEnum.COMPLETED.getCode(), startDate, new Date(),
                    AttachmentRecordLogTypeEnum.IMPORT.getCode(), allErrors);
            recordInfo.setId(attachmentRecordId);
            AttachmentUtil.saveAttachmentRecord(recordInfo);
        }
        // Returns true even when some rows failed, so the valid rows are still imported.
        return new ImportCheckResult(true, validEntryIndexes);
    }

    /**
     * Carries the check outcome: whether importing may start, and the 0-based entry indexes to
     * process, in grid order.
     */
    private static class ImportCheckResult {
        private boolean canProceed;
        private List<Integer> validEntryIndexes;

        public ImportCheckResult(boolean canProceed, List<Integer> validEntryIndexes) {
            this.canProceed = canProceed;
            this.validEntryIndexes = validEntryIndexes;
        }
    }
}
