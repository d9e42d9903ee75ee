/*
 * Exports the stored attachments of the employees picked on a form page, for the attachment types
 * picked there, into a zip file and keeps a status record of the run. execute finds the page view
 * from the pageId argument, saves a record in progress status and publishes its id in the "hspm"
 * app cache. It then hands over to attachmentBatchExport, which checks the form, loads the
 * matching attachment management rows, opens one stream per file and names each file by the chosen
 * naming rule. Naming goes from getAttachmentName through buildAttListByEmp, buildMap,
 * buildEntityMap and buildFieldMap, which gather one query per entity, to setFieldValue, which
 * runs those queries. After an optional watermark pass, the record is updated, and the counts and
 * the zip temp URL are put in the same cache under fixed keys. All opened streams are closed in a
 * finally block.
 */
package kd.hr.hspm.business.application.task.attachment;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.attachment.util.AttachmentOpLogUtil;
import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.FieldType;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentManageDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentNameRuleDomainService;
import kd.hr.hspm.business.helper.attachment.AttachmentBatchUploadHelper;
import kd.hr.hspm.business.util.DateUtil;
import kd.hr.hspm.business.util.attachment.AttachmentRecordUtils;
import kd.hr.hspm.business.util.attachment.AttachmentUtil;
import kd.hr.hspm.common.entity.attachment.AttachmentBatchExportEmpEntityInfo;
import kd.hr.hspm.common.entity.attachment.AttachmentRecordEntryInfo;
import kd.hr.hspm.common.entity.attachment.AttachmentRecordInfo;
import kd.hr.hspm.common.entity.attachment.AttachmentWatermarkTxtConfig;
import kd.hr.hspm.common.entity.attachment.AttachmentZipInfo;
import kd.hr.hspm.common.enums.attachment.AttachNameRuleAttributeTypeEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentColorEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentEmployeeModelEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentRecordLogTypeEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentRecordStatusEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentRecordSuccessfulEnum;
import kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO;

/**
 * @Description 附件批量导出
 */
public final class AttachmentBatchExportTask extends AbstractTask {
    /**
     * Shared by every run; used for timing and for errors caught in the export loop.
     */
    private static final Log LOG = LogFactory.getLog(AttachmentBatchExportTask.class);

    // 文件处理扩展
    private static final FileServiceExt FILE_SERVICE_EXT = FileServiceExtFactory.getImageFileServiceExt();

    /**
     * With no pageId in the map nothing is exported and no record is written; only the elapsed
     * time is logged.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // Serves both as the record's start time and as the base for the elapsed time logged at
        // the end.
        Date startDate = new Date();

        String pageId = (String) map.get("pageId");
        if (StringUtils.isNotBlank(pageId)) {
            // Finds the live view of the page that started the task; getDataEntity(true) returns
            // the header together with its entry rows.
            SessionManager sessionManager = new SessionManager();
            //获取表单当前页面的视图
            IFormView view = sessionManager.getView(pageId);
            //获取数据实体，包含分录
            DynamicObject dataEntity = view.getModel().getDataEntity(true);

            // 入库生成记录
            AttachmentRecordInfo progressRecordInfo =
                    new AttachmentRecordInfo(0, 0, AttachmentRecordStatusEnum.PROGRESS.getCode(), startDate,
                            new Date(), AttachmentRecordLogTypeEnum.EXPORT.getCode(), new ArrayList<>());
            // The record is saved first, with zero counts and progress status, so that an id
            // exists; every later save sets this id on a new AttachmentRecordInfo and so updates
            // the same record.
            String attachmentRecordId = AttachmentUtil.saveAttachmentRecord(progressRecordInfo);
            IHRAppCache cache = HRAppCache.get("hspm");
            // Publishes the record id so that other code reading the "hspm" cache can find this
            // run's record.
            cache.put("attachmentexportid", attachmentRecordId);

            // Runs after the progress record exists and before any validation or file access.
            checkIsStop();

            attachmentBatchExport(dataEntity, startDate, view, attachmentRecordId);
        }

        Date endDate = new Date();
        LOG.info("附件批量导出定时任务执行完成，耗时：{}ms", endDate.getTime() - startDate.getTime());
    }

    /**
     * Runs in three phases: form checks, which end the run with a failure record if any fail;
     * per-employee checks for missing attachments, which only add failure entries; and the main
     * loop, which reads the files, optionally watermarks them, saves the record and builds the
     * zip.
     */
    private void attachmentBatchExport(DynamicObject dataEntity, Date startDate,
                                       IFormView view, String attachmentRecordId) {

        // Same "hspm" app cache as in execute; keys written here are exportResult, exportCountMap
        // and zipTempUrl, and taskStop is removed.
        IHRAppCache cache = HRAppCache.get("hspm");
        // 记录单据的错误信息
        List<AttachmentRecordEntryInfo> recordInfoEntryList = new ArrayList<>(10);
        // Collects every header-level error; all of them are later stored together as a single
        // failure entry with no employee.
        StringBuilder message = new StringBuilder();
        // Number of attachment management rows found; stays 0 if validation fails.
        int totalCount = 0;
        // Counts only attachments that were found but could not be read or watermarked; employees
        // with no attachments are counted apart in noAttachmentCount.
        int failCount = 0;
        // Counts attachments opened and named without error; the watermark failure path lowers it
        // again.
        int successCount = 0;
        // Percentage of progress each attachment adds, set once totalCount is known.
        double weight = 0d;
        // 权重统计，导出的进度对于totalCount的比例，方便计算导出进度
        int weightCount = 0;

//        -----------------附件类型不能为空start-----------------
        DynamicObjectCollection attachmentTypeCollection = dataEntity.getDynamicObjectCollection("attachmenttype");
        // An empty type list only adds a message; the code carries on so that all errors are
        // gathered before returning.
        if (CollectionUtils.isEmpty(attachmentTypeCollection)) {
            message.append(ResManager.loadKDString("附件类型不能为空。",
                    "AttachmentBatchExportTask_0", "hr-hspm-business", new Object[0]));
        } else {
            // Each chosen type needs its entity object, because the main loop reads its id for
            // every detail entry.
            for (DynamicObject attachmentType : attachmentTypeCollection) {
                DynamicObject attachType = attachmentType.getDynamicObject("fbasedataid");
                String attachmentTypeName = attachType.getString("name");
                DynamicObject entityObject = attachType.getDynamicObject("entityobject");
                // A missing entity object is only reported here; the early return below keeps the
                // main loop from reaching such a type.
                if (entityObject == null) {
                    message.append(String.format(ResManager.loadKDString("附件类型:%s的人员附件分类不能为空。",
                            "AttachmentBatchExportTask_1", "hr-hspm-business", new Object[0]),
                            attachmentTypeName));
                }
            }
        }
//        -----------------附件类型不能为空end-----------------

//        -----------------命名规则不能为空start-----------------
        DynamicObject attachmentNameRule = dataEntity.getDynamicObject("attachmentnamerule");
        if (attachmentNameRule == null) {
            message.append(ResManager.loadKDString("命名规则不能为空。",
                    "AttachmentBatchExportTask_2", "hr-hspm-business", new Object[0]));
        } else {
            // The form only holds a reference, so the full rule, with its entries and separator,
            // is loaded by primary key through the domain service and replaces the local variable.
            attachmentNameRule = IAttachmentNameRuleDomainService.getInstance()
                    .load(attachmentNameRule.getPkValue());
            String splitSign = attachmentNameRule.getString("splitsign");
            // The separator is what getAttachmentName puts between the name segments.
            if (StringUtils.isBlank(splitSign)) {
                message.append(ResManager.loadKDString("命名规则的命名段间分隔符不能为空。",
                        "AttachmentBatchExportTask_3", "hr-hspm-business", new Object[0]));
            }
        }
//        -----------------命名规则不能为空end-----------------

//        -----------------文件压缩方式不能为空start-----------------
        String zipMethod = dataEntity.getString("compressiontype");
        // The method is later passed unchanged to getZipTempUrl.
        if (StringUtils.isBlank(zipMethod)) {
            message.append(ResManager.loadKDString("文件压缩方式不能为空。",
                    "AttachmentBatchExportTask_4", "hr-hspm-business", new Object[0]));
        }
//        -----------------文件压缩方式不能为空end-----------------

        // 是否开启水印设置
        boolean isWatermark = dataEntity.getBoolean("watermarksettingswitch");

//        -----------------分录不能为空start-----------------
        DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection("attachmententity");
        // Reported like the other header checks; the employee loops below run over whatever rows
        // are present.
        if (CollectionUtils.isEmpty(entryCollection)) {
            message.append(ResManager.loadKDString("分录不能为空。",
                    "AttachmentBatchExportTask_5", "hr-hspm-business", new Object[0]));
        }
//        -----------------分录不能为空end-----------------

        // 查询符合导出条件人员附件
        List<Long> employeeIdList = entryCollection.stream()
                .filter(a -> a.getDynamicObject("employee") != null)
                .map(a -> a.getDynamicObject("employee").getLong("id"))
                .collect(Collectors.toList());
        // Rows without an employee or type are left out of the id lists; empty employees are
        // reported per row further down.
        List<Long> attachmentTypeIdList = attachmentTypeCollection.stream()
                .filter(a -> a.getDynamicObject("fbasedataid") != null)
                .map(a -> a.getDynamicObject("fbasedataid").getLong("id"))
                .collect(Collectors.toList());

        // Loads rows whose employee and type are both in the lists and groups them under the key
        // "typeId-employeeId", since one employee can hold several files of one type; for example
        // type 5 and employee 9 give key "5-9", which the loops below rebuild to look them up.
        Map<Object, DynamicObject> attachmentManageMap =
                IAttachmentManageDomainService.getInstance().loadFromCache(
                        new QFilter("employee", "in", employeeIdList)
                                .and("attachtype", "in", attachmentTypeIdList).toArray());
        // 人员、附件类型作为key，对人员附件进行分组，因为一个人员可能有多个人员附件
        Map<String, List<DynamicObject>> attachManageMap = attachmentManageMap.values().stream()
                .collect(Collectors.groupingBy(a ->
                                a.getDynamicObject("attachtype").getLong("id") + "-" + a.getDynamicObject("employee").getLong("id"),
                        Collectors.mapping(a -> a, Collectors.toList())));

        // 人员附件列表
        List<DynamicObject> attachManageAllList = attachManageMap.values().stream()
                .flatMap(Collection::stream).collect(Collectors.toList());

//        ---------数据校验增加单据记录信息没有明细---------start
        if (StringUtils.isNotBlank(message)) {
            // One failure entry holds all header messages joined together.
            recordInfoEntryList.add(new AttachmentRecordEntryInfo(
                    AttachmentRecordSuccessfulEnum.FAILURE.getCode(), message.toString()));
        }

//      校验必录字段
        for (int i = 0; i < entryCollection.size(); i++) {
            // One-based so the row numbers in messages match what the user sees on the form.
            int index = i + 1;
            StringBuilder entryMessage = new StringBuilder();
            DynamicObject entry = entryCollection.get(i);
            DynamicObject employee = entry.getDynamicObject("employee");
            // A row without an employee is the only per-row check; its message names the row.
            if (employee == null) {
                entryMessage.append(String.format(ResManager.loadKDString("分录第%d行的员工不能为空。",
                        "AttachmentBatchExportTask_7", "hr-hspm-business", new Object[0]), index));
            }

            if (StringUtils.isNotBlank(entryMessage)) {
                recordInfoEntryList.add(new AttachmentRecordEntryInfo(
                        AttachmentRecordSuccessfulEnum.FAILURE.getCode(), entryMessage.toString()));
            }
        }

        // Any failure so far ends the run: a completed record is saved with success 0 and fail
        // equal to the number of form rows, and exportResult is set to "false" so readers of the
        // cache can tell that no export took place.
        if (CollectionUtils.isNotEmpty(recordInfoEntryList)) {
            putRecordInfo(startDate, cache, recordInfoEntryList, totalCount, 0, entryCollection.size(), attachmentRecordId);
            //导出结果状态
            cache.put("exportResult", String.valueOf(false));
            return;
        }
//        ---------数据校验增加单据记录信息没有明细---------end

//        ---------获取附件列表没有明细生成单据记录信息start-----------
        List<AttachmentRecordEntryInfo> noAttachmentEntries = new ArrayList<>();
        // Employees who have no file under any chosen type; added to the fail count published in
        // the cache but not to the processed count stored in the record.
        int noAttachmentCount = 0;
        for (int i = 0; i < entryCollection.size(); i++) {
            int index = i + 1;
            DynamicObject entry = entryCollection.get(i);
            DynamicObject employee = entry.getDynamicObject("employee");
            // Safe to read because the early return above already handled rows with no employee.
            String employeeName = employee.getString("name");
            long employeeId = employee.getLong("id");
            boolean hasAttachment = false;
            // Stops at the first type with any rows; one match is enough to treat the employee as
            // having attachments.
            for (DynamicObject attachmentType : attachmentTypeCollection) {
                DynamicObject attachType = attachmentType.getDynamicObject("fbasedataid");
                long attachTypeId = attachType.getLong("id");
                String key = attachTypeId + "-" + employeeId;
                List<DynamicObject> attachManageList = attachManageMap.get(key);
                // 存在人员附件管理数据
                if (CollectionUtils.isNotEmpty(attachManageList)) {
                    hasAttachment = true;
                    break;
                }
            }
            // Only employees with nothing under every chosen type get this entry; the export
            // itself still goes ahead.
            if (!hasAttachment) {
                AttachmentRecordEntryInfo recordEntryInfo = new AttachmentRecordEntryInfo();
                recordEntryInfo.setEmpId(employeeId);
                recordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.FAILURE.getCode());
                recordEntryInfo.setErrReason(String.format(ResManager.loadKDString("分录第%d行" +
                                "人员:%s找不到对应的附件管理数据。", "AttachmentBatchExportTask_11", "hr-hspm-business", new Object[0]),
                        index, employeeName));
                noAttachmentEntries.add(recordEntryInfo);
                noAttachmentCount++;
            }
        }
        // Added before the main loop, so these entries come first among the detail entries.
        recordInfoEntryList.addAll(noAttachmentEntries);
//        ---------获取附件列表没有明细生成单据记录信息end-----------

        totalCount = attachManageAllList.size();

//        ---------主逻辑 开始生成明细---------start
        if (totalCount > 0) {
            // Example: 8 attachments give 12.5 per attachment; with none found the weight stays 0
            // and progress is never moved.
            weight = 100d / totalCount;
        }

        // Declared outside the try block so the finally block can close every stream opened so
        // far, whichever path ends the run.
        List<AttachmentZipInfo> attachmentZipInfoList = new ArrayList<>(10);
        try {

            // 导出的附件列表，用于写入操作日志
            List<AttachmentInfo> resultList = new ArrayList<>(10);
            // 按附件类型、人员逐个读取附件
            for (DynamicObject attachmentType : attachmentTypeCollection) {
                // The outer loop is over types and the inner one over form rows, so files in the
                // zip list are grouped by type and then by row order.
                DynamicObject attachType = attachmentType.getDynamicObject("fbasedataid");
                String attachTypeName = attachType.getString("name");
                long attachTypeId = attachType.getLong("id");
                // Never null here, because a type without an entity object would have failed
                // validation and returned.
                DynamicObject entityObject = attachType.getDynamicObject("entityobject");
                for (int i = 0; i < entryCollection.size(); i++) {
                    int index = i + 1;
                    DynamicObject entry = entryCollection.get(i);
                    // May be null; it is only required when a naming rule segment reads an entity
                    // on the assignment model.
                    DynamicObject assignment = entry.getDynamicObject("assignment");
                    DynamicObject employee = entry.getDynamicObject("employee");
                    String employeeNumber = employee.getString("empnumber");
                    String employeeName = employee.getString("name");
                    long employeeId = employee.getLong("id");

                    // Rebuilds the "typeId-employeeId" key used when grouping the rows above.
                    String key = attachTypeId + "-" + employeeId;
                    List<DynamicObject> attachManageList = attachManageMap.get(key);

                    // Employees with no files of this type are skipped silently here; they were
                    // reported earlier only if they had no file of any chosen type.
                    if (!CollectionUtils.isEmpty(attachManageList)) {
                        // 循环下载处理附件
                        for (DynamicObject attachManage : attachManageList) {
                            // 记录明细日志对象
                            AttachmentRecordEntryInfo recordEntryInfo = new AttachmentRecordEntryInfo();
                            recordEntryInfo.setEmpId(employeeId);
                            recordEntryInfo.setAttTypeId(attachTypeId);
                            // Every detail entry carries employee, type and the type's entity id,
                            // whether it ends in success or failure.
                            recordEntryInfo.setEntityId(entityObject.getString("id"));

                            try {

                                AttachmentZipInfo attachmentZipInfo = new AttachmentZipInfo();
                                attachmentZipInfo.setEmployeeId(employeeId);
                                attachmentZipInfo.setAttachTypeId(attachTypeId);
                                attachmentZipInfo.setTextType(dataEntity.getString("texttype"));
                                // The watermark config is read only with watermarking on, so
                                // blank watermark fields do not matter when it is off; an
                                // exception from it fails only this file through the catch below.
                                attachmentZipInfo.setConfig(isWatermark ? getWatermarkConfig(dataEntity) : null);

                                // 打水印的数据
                                attachmentZipInfo.setAttachTypeName(attachTypeName);
                                attachmentZipInfo.setEmployeeNumber(employeeNumber);
                                attachmentZipInfo.setEmployeeName(employeeName);
                                // The stored URL is kept as given, while the real path worked out
                                // from it is what the file service reads.
                                String attachmentUrl = attachManage.getString("attachmenturl");
                                attachmentZipInfo.setAttachmentUrl(attachmentUrl);
                                attachmentUrl = FILE_SERVICE_EXT.getRealPath(attachmentUrl);
                                // The log entry is added before the stream is opened, so a file
                                // whose read then fails still appears in the download log.
                                resultList.add(AttachmentOpLogUtil.packageAttachmentInfo(view, "", FieldType.Button,
                                        AttachmentType.attachmenturl, attachmentUrl));
                                attachmentZipInfo.setRealPathUrl(attachmentUrl);
                                FileService fileService = FileServiceFactory.getAttachmentFileService();
                                // The stream is left open here; closeAttachmentZipInfoList closes
                                // it in the finally block after the zip is built.
                                InputStream inputStream = fileService.getInputStream(attachmentUrl);
                                attachmentZipInfo.setInputStream(inputStream);

                                // 文件名
                                String attachmentName = "";
                                // Always true by this point, since a missing rule ends the run in
                                // validation; the name is the joined segments plus the source
                                // file's extension, for example "E001-Resume" and "pdf" give
                                // "E001-Resume.pdf".
                                if (attachmentNameRule != null) {
                                    // 根据命名规则生成文件名
                                    attachmentName = getAttachmentName(employee, assignment, attachType,
                                            attachmentNameRule) + "." + AttachmentUtil.getFileExtension(attachmentUrl);
                                }
                                // Without watermarking the stream is saved to the temp file cache
                                // at once with a 7200-second lifetime, and that URL becomes the
                                // output file; with watermarking no output URL is set here.
                                if (!isWatermark) {
                                    // 未打水印临时路径
                                    attachmentZipInfo.setOutFileUrl(CacheFactory.getCommonCacheFactory().getTempFileCache()
                                            .saveAsUrl(attachmentName, inputStream, 7200));
                                }

                                attachmentZipInfo.setAttachmentName(attachmentName);
                                attachmentZipInfoList.add(attachmentZipInfo);
                                // Success only means the file was opened and named; a later
                                // watermark failure reverses it.
                                recordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.SUCCESS.getCode());
                                successCount++;
                            } catch (Exception e) {
                                // A failure is confined to this one file: it is logged, counted
                                // and recorded with its row, type and employee, and the loop goes
                                // on.
                                LOG.error(e);
                                failCount++;
                                recordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.FAILURE.getCode());
                                recordEntryInfo.setErrReason(String.format(ResManager.loadKDString("分录第%1$s行根据附件类型:%2$s" +
                                                "人员:%3$s导出附件失败，%4$s。", "AttachmentBatchExportTask_12", "hr-hspm-business", new Object[0]),
                                        index, attachTypeName, employeeName, e.getMessage()));
                            }
                            // Added whatever the outcome, so the record holds one detail entry per
                            // attachment row.
                            recordInfoEntryList.add(recordEntryInfo);
                        }
                        // Progress moves once per employee and type group, by its file count.
                        // Example: weight 12.5 and weightCount 3 give round(37.5) = 38; Math.min
                        // keeps rounding from going past 100.
                        weightCount += attachManageList.size();
                        // 四舍五入到最近的整数
                        int progress = (int) Math.round(weight * weightCount);
                        feedbackProgress(Math.min(progress, 100));
                    }
                }
            }
            // 记录下载操作日志
            AttachmentRecordUtils.doFileOperationRecord(resultList, AttachmentOpType.Download);
            // 开启水印时批量打水印
            if (isWatermark && !attachmentZipInfoList.isEmpty()) {
                // Watermarking runs once over all collected files, after every stream has been
                // opened.
                try {
                    AttachmentBatchUploadHelper.imgWatermarkTxtBatch(attachmentZipInfoList);
                } catch (IOException e) {
                    // An IOException fails the whole batch: each collected file gets a failure
                    // entry and moves one count from success to fail, so 5 successes and 0
                    // failures become 0 and 5.
                    for (AttachmentZipInfo zipInfo : attachmentZipInfoList) {
                        AttachmentRecordEntryInfo recordEntryInfo = new AttachmentRecordEntryInfo();
                        recordEntryInfo.setEmpId(zipInfo.getEmployeeId());
                        recordEntryInfo.setAttTypeId(zipInfo.getAttachTypeId());
                        recordEntryInfo.setSuccessfulStatus(AttachmentRecordSuccessfulEnum.FAILURE.getCode());
                        recordEntryInfo.setErrReason(String.format(ResManager.loadKDString("人员:%1$s" +
                                        "附件类型:%2$s打水印失败，%3$s。", "AttachmentBatchExportTask_18", "hr-hspm-business", new Object[0]),
                                zipInfo.getEmployeeName(),
                                zipInfo.getAttachTypeName(),
                                e.getMessage()));
                        recordInfoEntryList.add(recordEntryInfo);
                        failCount++;
                        successCount--;
                    }
                    recordInfoEntryList.add(new AttachmentRecordEntryInfo(
                            AttachmentRecordSuccessfulEnum.FAILURE.getCode(),
                            String.format(ResManager.loadKDString("打水印失败，%s。",
                                    "AttachmentBatchExportTask_10", "hr-hspm-business", new Object[0]), e.getMessage())));
                    // The record and counts are saved at this point, with the entry above; the
                    // fail count passed on includes the employees with no attachments.
                    putRecordInfo(startDate, cache, recordInfoEntryList, totalCount, successCount, failCount + noAttachmentCount, attachmentRecordId);
                    LOG.error(e);
                    LOG.error(String.format("记录导入导出记录失败，%s", e.getMessage()));
                    // Leaves before the zip is built, so zipTempUrl is not set on this path; the
                    // finally block still closes the streams.
                    return;
                }
            }
            // taskStop is removed only when the task was not stopped.
            if (!isStop()) {
                cache.remove("taskStop");
            }

            // 保存导入导出记录
            int totalProcessed = successCount + failCount;
            // The first count is files processed, success plus fail, and the second is all files
            // found; employees with no attachments are in neither.
            AttachmentRecordInfo recordInfo = new AttachmentRecordInfo(totalProcessed, totalCount,
                    AttachmentRecordStatusEnum.COMPLETED.getCode(), startDate, new Date(),
                    AttachmentRecordLogTypeEnum.EXPORT.getCode(), recordInfoEntryList);
            // Setting the id makes the save update the progress record made in execute instead of
            // creating a new one.
            recordInfo.setId(attachmentRecordId);
            AttachmentUtil.saveAttachmentRecord(recordInfo);
            Map<String, Integer> exportIndexMap = new HashMap<>(16);
            exportIndexMap.put("successCount", successCount);
            // Example: 2 file failures plus 1 employee with no attachments are published as a fail
            // count of 3.
            exportIndexMap.put("failCount", failCount + noAttachmentCount);
            cache.put("exportCountMap", SerializationUtils.toJsonString(exportIndexMap));
            // With nothing processed the method returns before building a zip, so zipTempUrl is
            // not set.
            if (successCount + failCount == 0) {
                return;
            }
//        ---------主逻辑 结束生成明细---------end

            // 生成压缩包临时下载地址
            String zipName = ResManager.loadKDString("人员附件-", "AttachmentBatchExportTask_13",
                    "hr-hspm-business", new Object[0]);
            // The number given to the saved record makes the zip name unique per run.
            DynamicObject recordObj = QueryServiceHelper.queryOne("hspm_attachmentrecord", "number",
                    new QFilter("id", "=", Long.parseLong(attachmentRecordId)).toArray());
            LocalDate today = LocalDate.now();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            String formattedDate = today.format(formatter);
            // The final name is the localized prefix, the current date as yyyy-MM-dd, a dash, the
            // record number and ".zip".
            zipName += formattedDate;
            zipName += "-";
            zipName += recordObj.getString("number");
            zipName += ".zip";

            // Builds the zip from every collected entry using the compression method chosen on the
            // form; the temp URL is published for the page to download.
            String zipTempUrl = AttachmentBatchUploadHelper.getZipTempUrl(attachmentZipInfoList, zipName, zipMethod);
            cache.put("zipTempUrl", zipTempUrl);

        } catch (Exception e) {
            // Any other exception is logged and not rethrown, so the task ends normally; counts
            // and URLs already written to the cache remain.
            LOG.error("记录导入导出记录失败", e);
        } finally {
            // Runs on every path, including the early return after a watermark failure.
            closeAttachmentZipInfoList(attachmentZipInfoList);
        }
    }

    /**
     * Closes every stream in the list, whether or not it was already read by the temp cache, the
     * watermark step or the zip builder.
     */
    private void closeAttachmentZipInfoList(List<AttachmentZipInfo> attachmentZipInfoList) {
        for (AttachmentZipInfo attachmentZipInfo : attachmentZipInfoList) {
            FileSecurityUtil.safeClose(attachmentZipInfo.getInputStream());
        }
    }

    /**
     * Used by the validation failure and the watermark failure paths; totalCount is passed as the
     * record's first count and 0 as the second, whereas the main path passes processed and then
     * total.
     */
    private void putRecordInfo(Date startDate, IHRAppCache cache, List<AttachmentRecordEntryInfo> recordInfoEntryList, int totalCount, int successCount, int failCount, String attachmentRecordId) {
        // Same handling of taskStop as on the main path.
        if (!isStop()) {
            cache.remove("taskStop");
        }
        AttachmentRecordInfo recordInfo = new AttachmentRecordInfo(totalCount, 0,
                AttachmentRecordStatusEnum.COMPLETED.getCode(),
                startDate, new Date(),
                AttachmentRecordLogTypeEnum.EXPORT.getCode(),
                recordInfoEntryList);
        recordInfo.setId(attachmentRecordId);
        // The id makes this an update of the record made in execute.
        AttachmentUtil.saveAttachmentRecord(recordInfo);
        Map<String, Integer> exportIndexMap = new HashMap<>(16);
        exportIndexMap.put("successCount", successCount);
        exportIndexMap.put("failCount", failCount);
        // Published in the same JSON shape as on the main path, so readers of the cache see one
        // format for exportCountMap.
        cache.put("exportCountMap", SerializationUtils.toJsonString(exportIndexMap));
    }

    /**
     * 获取水印配置
     */
    private AttachmentWatermarkTxtConfig getWatermarkConfig(DynamicObject dataEntity) {
        // The stored color code is mapped to an AWT color through AttachmentColorEnum.
        String colorText = dataEntity.getString("textcolor");
        Color color = AttachmentColorEnum.getByCode(colorText).getColor();
        String content = dataEntity.getString("text");
        // Transparency is kept as a decimal on the form and turned into a float for the config.
        float transparency = dataEntity.getBigDecimal("transparency").floatValue();
        // The tilt direction is stored as text and must parse as a number, or Double.parseDouble
        // throws NumberFormatException.
        double rotateAngle = Double.parseDouble(dataEntity.getString("tiltdirection"));
        return new AttachmentWatermarkTxtConfig(color, content, 20, transparency, rotateAngle);
    }

    /**
     * 获取附件名称
     * {@link #buildAttListByEmp(DynamicObjectCollection, DynamicObject, DynamicObject)}
     */
    private String getAttachmentName(DynamicObject employee, DynamicObject assignment,
                                     DynamicObject attachmentType, DynamicObject attachmentNameRule) {

        // 命名规则分录
        DynamicObjectCollection ruleEntryCollection = attachmentNameRule.getDynamicObjectCollection("ruleentity");
        // Placed between segments by String.join; segments produce no separator of their own.
        String splitSign = attachmentNameRule.getString("splitsign");

        List<String> attachmentNameList = new ArrayList<>(10);

        // 人员字段的字段值，key为命名规则分录序号
        Map<Integer, AttachmentBatchExportEmpEntityInfo> empEntityInfoMap =
                buildAttListByEmp(ruleEntryCollection, employee, assignment);

        // Employee-field values are found by position plus one, which matches the map's seq keys
        // only when each entry's seq equals its position.
        for (int i = 0; i < ruleEntryCollection.size(); i++) {
            int index = i + 1;
            DynamicObject ruleEntry = ruleEntryCollection.get(i);
            String attributeType = ruleEntry.getString("attributetype");
            // A segment of any other attribute type adds nothing to the name.
            if (AttachNameRuleAttributeTypeEnum.CONSTANTS.getCode().equals(attributeType)) {
                String fixval = ruleEntry.getString("fixval");
                attachmentNameList.add(fixval);
            } else if (AttachNameRuleAttributeTypeEnum.EMPLOYEE_FIELD.getCode().equals(attributeType)) {
                AttachmentBatchExportEmpEntityInfo empEntityInfo = empEntityInfoMap.get(index);
                // The value comes from setFieldValue and stays null when its query returned no
                // row.
                attachmentNameList.add(empEntityInfo.getFieldValue());
            } else if (AttachNameRuleAttributeTypeEnum.ATTACHMENT_TYPE.getCode().equals(attributeType)) {
                attachmentNameList.add(attachmentType.getString("name"));
            } else if (AttachNameRuleAttributeTypeEnum.DATE.getCode().equals(attributeType)) {
                String format = ruleEntry.getString("format");
                // Date segments use the current time, formatted with the pattern stored on the
                // rule entry.
                String dateFormat = DateUtil.format(new Date(), format);
                attachmentNameList.add(dateFormat);
            }
        }

        // Example: segments "E001", "Resume" and "ID" with separator "_" give "E001_Resume_ID".
        return String.join(splitSign, attachmentNameList);
    }

    /**
     * 查询命名规则中人员字段的字段值，按分录序号返回
     */
    private static Map<Integer, AttachmentBatchExportEmpEntityInfo> buildAttListByEmp(
            DynamicObjectCollection ruleEntryCollection, DynamicObject employee, DynamicObject assignment) {
        // One info object per employee-field rule entry, later filled with its value and returned
        // keyed by seq.
        List<AttachmentBatchExportEmpEntityInfo> empEntityInfoList = new ArrayList<>(10);
        // Only employee-field entries need data queries; constant, type and date segments are
        // built without them.
        List<DynamicObject> empList = ruleEntryCollection.stream()
                .filter(e -> AttachNameRuleAttributeTypeEnum.EMPLOYEE_FIELD
                        .getCode().equals(e.getString("attributetype")))
                .collect(Collectors.toList());
        // entityMap holds, per entity number, the filter field and the ids of the employee or
        // assignment to match; fieldMap holds, per entity number, the fields to select. Both let
        // setFieldValue run one query per entity.
        Map<String, Map<String, Set<Object>>> entityMap = new HashMap<>(16);
        Map<String, Set<String>> fieldMap = new HashMap<>(16);
        // 查询全部员工模型配置
        List<EmployeeModelConfigDTO> employeeApTypeAll = AttachmentUtil.getEmployeeApTypeAll();
        for (DynamicObject emp : empList) {
            AttachmentBatchExportEmpEntityInfo empEntityInfo = new AttachmentBatchExportEmpEntityInfo();
            Integer seq = emp.getInt("seq");
            empEntityInfo.setSeq(seq);
            DynamicObject personField = emp.getDynamicObject("personfield");
            // A rule entry without a person field stops the file's naming with a business
            // exception, which the main loop records as a failure for that file.
            if (personField == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("命名规则分录第%d行的人员字段不能为空。",
                        "AttachmentBatchExportTask_14", "hr-hspm-business", new Object[0]), seq));
            }
            DynamicObject entityObject = personField.getDynamicObject("entityobject");
            String entityObjectNumber = entityObject.getString("number");
            String fieldNumber = personField.getString("fieldnumber");
            IDataEntityProperty prop = AttachmentUtil.getFieldProp(entityObjectNumber, fieldNumber);
            // For a basedata field the related record's name is selected; for example a field
            // "position" becomes "position.name".
            if (prop instanceof BasedataProp) {
                fieldNumber += ".name";
            }
            empEntityInfo.setEntityNumber(entityObjectNumber);
            empEntityInfo.setFieldNumber(fieldNumber);
            empEntityInfoList.add(empEntityInfo);

            // Adds this entry's filter and field to the shared maps; entries on the same entity
            // share one query.
            buildMap(entityMap, fieldMap, empEntityInfo, employeeApTypeAll, employee, assignment);

        }
        // Fills every info object in place from the query results.
        setFieldValue(empEntityInfoList, entityMap, fieldMap);

        // Collectors.toMap throws IllegalStateException if two entries share a seq.
        return empEntityInfoList.stream().collect(Collectors.toMap(AttachmentBatchExportEmpEntityInfo::getSeq, e -> e));
    }

    /**
     * Picks the filter for the entity from its employee model: the employee model's employee field
     * matched to the employee id, its assignment field matched to the assignment id, or the
     * entity's own id matched to the employee id.
     */
    private static void buildMap(Map<String, Map<String, Set<Object>>> entityMap,
                                 Map<String, Set<String>> fieldMap,
                                 AttachmentBatchExportEmpEntityInfo empEntityInfo,
                                 List<EmployeeModelConfigDTO> employeeApTypeAll,
                                 DynamicObject employee,
                                 DynamicObject assignment) {

        // 查找该实体对应的员工模型配置
        EmployeeModelConfigDTO dto = employeeApTypeAll.stream()
                .filter(a -> empEntityInfo.getEntityNumber().equals(a.getEntityNumber()))
                .findFirst().orElse(null);

        // An entity with no model config cannot be filtered, so naming fails with a message naming
        // the rule row and entity.
        if (dto == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("命名规则分录第%d行%s没有员工模型配置。",
                    "AttachmentBatchExportTask_15", "hr-hspm-business", new Object[0]),
                    empEntityInfo.getSeq(),
                    empEntityInfo.getEntityNumber()));
        }

        // Any model code other than the three handled ones ends in the exception at the bottom.
        String employeeModel = dto.getEmployeeModel();
        if (AttachmentEmployeeModelEnum.EMPLOYEE_AP.getCode().equals(employeeModel)) {
            // 人员维度
            buildEntityMap(entityMap, empEntityInfo.getEntityNumber(), dto.getEmployeeField(), employee);
            buildFieldMap(fieldMap, empEntityInfo.getEntityNumber(), empEntityInfo.getFieldNumber());

        } else if (AttachmentEmployeeModelEnum.ASSIGNMENT_AP.getCode().equals(employeeModel)) {
            // 组织关系分配
            if (assignment == null) {
                // Assignment-based entities need the form row's assignment; without one the file's
                // naming fails.
                throw new KDBizException(ResManager.loadKDString("组织分配不能为空。",
                        "AttachmentBatchExportTask_16", "hr-hspm-business", new Object[0]));
            }
            buildEntityMap(entityMap, empEntityInfo.getEntityNumber(), dto.getAssignmentField(), assignment);
            buildFieldMap(fieldMap, empEntityInfo.getEntityNumber(), empEntityInfo.getFieldNumber());
        } else if (AttachmentEmployeeModelEnum.EMPLOYEE.getCode().equals(employeeModel)) {
            // 员工
            buildEntityMap(entityMap, empEntityInfo.getEntityNumber(), "id", employee);
            buildFieldMap(fieldMap, empEntityInfo.getEntityNumber(), empEntityInfo.getFieldNumber());
        } else {
            // Reached when the config exists but its model code is empty or not one of the three
            // handled ones.
            throw new KDBizException(String.format(ResManager.loadKDString("命名规则分录第%d行%s的员工模型配置的人员模型为空。",
                    "AttachmentBatchExportTask_17", "hr-hspm-business", new Object[0]),
                    empEntityInfo.getSeq(),
                    empEntityInfo.getEntityNumber()));
        }
    }

    /**
     * Runs one query per entity number with all its filters and fields, then copies each value to
     * every info object with the same entity and field.
     */
    private static void setFieldValue(List<AttachmentBatchExportEmpEntityInfo> empEntityInfoList,
                                      Map<String, Map<String, Set<Object>>> entityMap, Map<String, Set<String>> fieldMap) {

        for (Map.Entry<String, Map<String, Set<Object>>> entry : entityMap.entrySet()) {
            String entityNumber = entry.getKey();
            Map<String, Set<Object>> filterMap = entry.getValue();
            // One filter per filter field, each matching that field against the collected ids.
            List<QFilter> qFilterList = new ArrayList<>(10);
            for (Map.Entry<String, Set<Object>> filterMapEntry : filterMap.entrySet()) {
                qFilterList.add(
                        new QFilter(filterMapEntry.getKey(), "in", filterMapEntry.getValue()));
            }

            Set<String> fieldNumberSet = fieldMap.get(entityNumber);

            // The selected fields are the set from fieldMap joined by commas, so each field is
            // selected once even if several rule entries use it.
            DynamicObjectCollection employeeApCollection = QueryServiceHelper.query(entityNumber,
                    String.join(",", fieldNumberSet), qFilterList.toArray(new QFilter[0]));
            // If several rows match, each one overwrites the value, so the last row read wins; if
            // none match, the value is never set.
            for (DynamicObject employeeAp : employeeApCollection) {
                for (String fieldNumber : fieldNumberSet) {
                    String fieldValue = employeeAp.getString(fieldNumber);
                    for (AttachmentBatchExportEmpEntityInfo empEntityInfo : empEntityInfoList) {
                        if (empEntityInfo.getEntityNumber().equals(entityNumber)
                                && empEntityInfo.getFieldNumber().equals(fieldNumber)) {
                            empEntityInfo.setFieldValue(fieldValue);
                        }
                    }
                }
            }
        }


    }

    /**
     * Adds the object's primary key to the id set for this entity and filter field, making the map
     * and the set on first use; adding the same key again leaves the set unchanged.
     */
    private static void buildEntityMap(Map<String, Map<String, Set<Object>>> entityMap,
                                       String entityNumber, String objFieldNumber,
                                       DynamicObject obj) {
        if (entityMap.containsKey(entityNumber)) {
            Map<String, Set<Object>> filterMap = entityMap.get(entityNumber);
            if (filterMap.containsKey(objFieldNumber)) {
                filterMap.get(objFieldNumber).add(obj.getPkValue());
            } else {
                Set<Object> objIdSet = new HashSet<>(16);
                objIdSet.add(obj.getPkValue());
                filterMap.put(objFieldNumber, objIdSet);
            }
        } else {
            Map<String, Set<Object>> filterMap = new HashMap<>(16);
            Set<Object> objIdSet = new HashSet<>(16);
            objIdSet.add(obj.getPkValue());
            filterMap.put(objFieldNumber, objIdSet);
            entityMap.put(entityNumber, filterMap);
        }
    }

    /**
     * Same grow-on-demand pattern for the fields to select; a field already present is not added
     * twice.
     */
    private static void buildFieldMap(Map<String, Set<String>> fieldMap, String entityNumber, String fieldNumber) {
        if (fieldMap.containsKey(entityNumber)) {
            fieldMap.get(entityNumber).add(fieldNumber);
        } else {
            Set<String> fieldNumberSet = new HashSet<>(16);
            fieldNumberSet.add(fieldNumber);
            fieldMap.put(entityNumber, fieldNumberSet);
        }
    }
}
