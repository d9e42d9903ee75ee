/*
 * Per-entry outcome codes, held as text: "1" for success and "0" for failure.
 */
package kd.hr.hspm.common.enums.attachment;

/**
 * 附件记录分录是否成功：成功、失败
 */
public enum AttachmentRecordSuccessfulEnum {

    SUCCESS("1"),
    FAILURE("0");

    private final String code;

    AttachmentRecordSuccessfulEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
