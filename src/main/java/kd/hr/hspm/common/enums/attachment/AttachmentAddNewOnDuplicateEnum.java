/*
 * Flag for adding a new import when a file name repeats, coded "1" for yes and "0" for no.
 */
package kd.hr.hspm.common.enums.attachment;

/**
 * 同名文件允许新增导入：是、否
 */
public enum AttachmentAddNewOnDuplicateEnum {

    TRUE("1"),
    FALSE("0");

    private final String code;

    AttachmentAddNewOnDuplicateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
