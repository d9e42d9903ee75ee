/*
 * Holds the outcome for one employee's attachment in a record: the employee, entity and attachment
 * type, a success flag and the failure reason. The two-argument constructor sets only the flag and
 * the reason, so setters must fill in the identifiers afterwards.
 */
package kd.hr.hspm.common.entity.attachment;

/**
 * 附件记录分录：员工、附件实体、附件类型、是否成功、失败原因
 */
public class AttachmentRecordEntryInfo {

    private Long empId;

    private String entityId;

    private Long attTypeId;

    /**
     * Kept as a text code, not a boolean.
     */
    private String successfulStatus;

    private String errReason;

    /**
     * This form leaves every field null, for callers that set every field one by one.
     */
    public AttachmentRecordEntryInfo() {
    }

    public AttachmentRecordEntryInfo(String successfulStatus, String errReason) {
        this.successfulStatus = successfulStatus;
        this.errReason = errReason;
    }

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public Long getAttTypeId() {
        return attTypeId;
    }

    public void setAttTypeId(Long attTypeId) {
        this.attTypeId = attTypeId;
    }

    public String getSuccessfulStatus() {
        return successfulStatus;
    }

    public void setSuccessfulStatus(String successfulStatus) {
        this.successfulStatus = successfulStatus;
    }

    public String getErrReason() {
        return errReason;
    }

    public void setErrReason(String errReason) {
        this.errReason = errReason;
    }
}
