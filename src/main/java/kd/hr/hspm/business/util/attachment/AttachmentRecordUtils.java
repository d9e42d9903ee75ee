/*
 * Saves and updates attachment operation records of the hspm_attachmentrecord entity, and passes
 * attachment results on to the attachment manager service. saveRecord resolves the calling user's
 * HR assignment, builds a daily serial number and fills a new record with header fields and
 * per-employee entry rows. It then saves the record through the "save" operation and returns the
 * new id. updateRecordById loads an existing record by id, adds the incoming counts to the stored
 * ones, then appends or clears entry rows and saves the record through the domain service. Every
 * method is static and shares the service handles and the date format held in static fields.
 */
package kd.hr.hspm.business.util.attachment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.IAttachmentManagerService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentRecordDomainService;
import kd.hr.hspm.business.domain.attachment.service.impl.AttachmentRecordDomainServiceImpl;
import kd.hr.hspm.business.infrastructure.client.hrpi.AttachmentEmployeeService;
import kd.hr.hspm.common.entity.attachment.AttachmentRecordEntryInfo;
import kd.hr.hspm.common.entity.attachment.AttachmentRecordInfo;
import kd.hr.hspm.common.enums.attachment.AttachmentRecordStatusEnum;
import kd.sdk.hr.hrpi.business.helper.HRPIEmployeeServiceHelper;

/**
 * 文件操作记录保存工具类
 */
public class AttachmentRecordUtils {

    /**
     * Used for the numbering query and for updates; new records are saved through
     * OperationServiceHelper instead.
     */
    private static final AttachmentRecordDomainServiceImpl ATTACHMENT_RECORD_DOMAIN_SERVICE = IAttachmentRecordDomainService.getInstance();

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> SIMPLE_DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    private static final IAttachmentManagerService MANAGER_SERVICE = (IAttachmentManagerService) ServiceFactory.getService("IAttachmentManagerService");
    private static final AttachmentEmployeeService EMPLOYEE_SERVICE = AttachmentEmployeeService.getInstance();

    private static final Log logger = LogFactory.getLog(AttachmentRecordUtils.class);

    /**
     * processUpdSingleRecord reads attachrow and finishnum from a record loaded with these fields,
     * so they must stay in this list.
     */
    private static final String SELECT_FIELDS = String.join(",", "modifytime", "attachrow", "finishnum", "status", "endtime",
            "entryentity", "entryentity.employee", "entryentity.attachmententity", "entryentity.attachmenttype",
            "entryentity.issucess", "entryentity.failreason", "entryentity.manageorg");

    /**
     * 保存操作记录
     *
     * @param info      记录信息
     * @param cxtUser   当前用户
     * @return 保存记录ID
     */
    public static String saveRecord(AttachmentRecordInfo info, DynamicObject cxtUser) {
        // A null info returns the same empty string as a failed save.
        if (info == null) {
            return "";
        }
        DynamicObject assignDy = null;
        // A failed HR lookup is only logged; assignDy stays null and the record is saved without
        // adminorg.
        try {
            assignDy = convertHrUser(cxtUser);
        } catch (Exception e) {
            logger.error(e);
            logger.error("平台人员转HR人员失败" + e.getMessage());
        }
        // 生成单号
        String number = "FJ" + SIMPLE_DATE_FORMAT.get().format(new Date());
        int index = 1;
        // Counts every record whose number starts with today's prefix, and the suffix is that
        // count plus one. For example, three existing matches give index 4 and the suffix "-0004".
        // "%04d" pads to at least four digits, so 10000 prints as five.
        DynamicObject[] historyData = ATTACHMENT_RECORD_DOMAIN_SERVICE.query(SELECT_FIELDS,
                new QFilter[]{new QFilter("number", "like", number + "%")});
        if (historyData.length != 0) {
            index += historyData.length;
        }
        number = number + "-" + String.format("%04d", index);

        // 封装数据
        DynamicObject attachRecord = genRecordDy(info, number, cxtUser, assignDy);

        // 保存数据
        OperateOption operateOption = OperateOption.create();
        // Passes the option variables ishasright and skipCheckDataPermission as "true" to the save
        // operation.
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        OperationResult result = OperationServiceHelper.executeOperate("save", "hspm_attachmentrecord",
                new DynamicObject[]{attachRecord}, operateOption);

        // Only one object is saved, so the first success id is the new record's id; a failed save
        // returns "".
        return result.isSuccess() ? result.getSuccessPkIds().get(0).toString() : "";
    }

    /**
     * 转换平台人员为HR人员
     *
     * @param cxtUser   当前用户
     * @return 转换后的HR人员
     */
    private static DynamicObject convertHrUser(DynamicObject cxtUser){
        long id = cxtUser.getLong("id");
        // Looks up the employee bound to the platform user id. A missing "data" map or "employee"
        // value throws here, and saveRecord catches the exception.
        Map<String, Object> userMap= HRPIEmployeeServiceHelper.queryEmployeeByUserIds(Collections.singletonList(id), "", "1");
        Map<String, Object> data = (Map<String, Object>) userMap.get("data");
        Long employee = (Long) data.get("employee");
        Map<Long, DynamicObject> assignmentMap = EMPLOYEE_SERVICE.getEmpAssignmentByEmpId(Collections.singleton(employee));
        // Null when the employee has no assignment; genRecordDy then leaves adminorg unset.
        return assignmentMap.get(employee);
    }


    /**
     * 生成DynamicObject实体类
     *
     * @param info      记录信息
     * @param number    记录编码
     * @param operator  操作人员
     * @param assignDy  组织信息
     * @return 生成的DynamicObject实体类
     */
    private static DynamicObject genRecordDy(AttachmentRecordInfo info, String number,
                                             DynamicObject operator, DynamicObject assignDy) {
        List<AttachmentRecordEntryInfo> entryInfoList = info.getEntryInfoList();
        DynamicObject attachRecord = BusinessDataServiceHelper.newDynamicObject("hspm_attachmentrecord");
        attachRecord.set("number", number);
        attachRecord.set("attachrow", info.getAttachRow());
        attachRecord.set("finishnum", info.getFinishNum());
        attachRecord.set("status", info.getState());
        attachRecord.set("starttime", info.getStartTime());
        attachRecord.set("endtime", info.getEndTime());
        attachRecord.set("logtype", info.getLogType());
        // The creator is the platform user's id, not the HR employee. Unlike the HR lookup, this
        // read is not guarded, so operator must be non-null.
        attachRecord.set("creator", operator.getLong("id"));
        if (assignDy != null) {
            attachRecord.set("adminorg", assignDy.getDynamicObject("adminorg"));
        }

        // The list must be non-null; an empty list leaves the record with no entry rows.
        if (!entryInfoList.isEmpty()) {
            // New rows are built from the collection's own row type so that they carry the entry
            // fields set below.
            DynamicObjectType type = attachRecord.getDynamicObjectCollection("entryentity").getDynamicObjectType();
            DynamicObjectCollection entry = attachRecord.getDynamicObjectCollection("entryentity");
            for (int i = 0; i < entryInfoList.size(); i++) {
                DynamicObject entryDy = new DynamicObject(type);
                Long empId = entryInfoList.get(i).getEmpId();
                entryDy.set("employee", empId);
                entryDy.set("attachmententity", entryInfoList.get(i).getEntityId());
                entryDy.set("attachmenttype", entryInfoList.get(i).getAttTypeId());
                entryDy.set("issucess", entryInfoList.get(i).getSuccessfulStatus());
                entryDy.set("failreason", entryInfoList.get(i).getErrReason());
                // seq is 1-based and follows the order of entryInfoList.
                entryDy.set("seq", i + 1);
                entry.add(i, entryDy);
            }
        }
        return attachRecord;
    }


    /**
     * 根据ID查询并更新操作记录
     *
     * @param info 操作记录
     */
    public static void updateRecordById(AttachmentRecordInfo info) {
        if (info == null) {
            return;
        }
        if (StringUtils.isEmpty(info.getId())) {
            return;
        }
        // The id must be numeric, or Long.parseLong throws NumberFormatException; an id with no
        // matching record is ignored without saving.
        DynamicObject record = ATTACHMENT_RECORD_DOMAIN_SERVICE.queryOne(SELECT_FIELDS, new QFilter[]{new QFilter("id", "=", Long.parseLong(info.getId()))});
        if (record == null) {
            return;
        }
        processUpdSingleRecord(info, record);
        ATTACHMENT_RECORD_DOMAIN_SERVICE.save(record);
    }

    /**
     * 处理更新单条记录
     * @param attachmentRecordInfo  操作记录
     * @param record  文件操作记录
     */
    private static void processUpdSingleRecord(AttachmentRecordInfo attachmentRecordInfo, DynamicObject record) {
        // The stored counts are read before they are overwritten, so each update adds to them. For
        // example, a stored attachrow of 10 plus an incoming 5 saves 15.
        int attRow = record.getInt("attachrow");
        int finishNum = record.getInt("finishnum");
        record.set("status", attachmentRecordInfo.getState());
        List<AttachmentRecordEntryInfo> entryInfoList = attachmentRecordInfo.getEntryInfoList();
        DynamicObjectCollection entryCol = record.getDynamicObjectCollection("entryentity");

        record.set("attachrow", attachmentRecordInfo.getAttachRow() + attRow);
        record.set("finishnum", attachmentRecordInfo.getFinishNum() + finishNum);
        record.set("status", attachmentRecordInfo.getState());
        record.set("endtime", attachmentRecordInfo.getEndTime());
        record.set("modifytime", new Date());

        DynamicObjectCollection entryColDy = record.getDynamicObjectCollection("entryentity");
        // 终止状态时，清空子录入
        if(attachmentRecordInfo.getState().equals(AttachmentRecordStatusEnum.TERMINATED.getCode())){
            entryColDy.clear();
        }else {
            // 追加个人记录
            for(AttachmentRecordEntryInfo entryInfo:entryInfoList){
                // Any other state appends the new rows after the existing ones. Unlike
                // genRecordDy, seq is not set on them.
                DynamicObject entry = entryCol.addNew();
                Long empId = entryInfo.getEmpId();
                entry.set("employee", empId);
                entry.set("attachmententity", entryInfo.getEntityId());
                entry.set("attachmenttype", entryInfo.getAttTypeId());
                entry.set("issucess", entryInfo.getSuccessfulStatus());
                entry.set("failreason", entryInfo.getErrReason());
            }
        }
    }

    /**
     * 文件操作记录方法，调用附件中心服务
     * @param resultList  记录信息
     * @param opType  操作类型
     */
    public static void doFileOperationRecord(List<AttachmentInfo> resultList, AttachmentOpType opType) {
        // Hands the results and operation type to the attachment manager service, looked up once
        // when the class loads.
        MANAGER_SERVICE.afterDoOperation(resultList, opType);
    }
}
