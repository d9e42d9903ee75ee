/*
 * Import outcome codes, held as text: "1" for success and "0" for failure.
 */
package kd.hr.hspm.common.enums.attachment;

/**
 * 附件导入结果：成功、失败
 */
public enum AttachmentImportResultEnum {

    SUCCESS("1"),
    FAIL("0");

    private final String code;

    AttachmentImportResultEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
