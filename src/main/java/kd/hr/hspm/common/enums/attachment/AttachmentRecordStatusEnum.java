/*
 * Record state codes: "1" while in progress, "2" once terminated, "3" once completed.
 */
package kd.hr.hspm.common.enums.attachment;

/**
 * 附件记录状态：进行中、已终止、已完成
 */
public enum AttachmentRecordStatusEnum {

    PROGRESS("1"),
    TERMINATED("2"),
    COMPLETED("3");

    private final String code;

    AttachmentRecordStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
