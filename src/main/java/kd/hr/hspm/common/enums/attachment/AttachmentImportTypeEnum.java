/*
 * Holds only the update import type, coded "2"; no other type is defined.
 */
package kd.hr.hspm.common.enums.attachment;

/**
 * 附件导入类型：更新
 */
public enum AttachmentImportTypeEnum {

    UPDATE("2");

    private final String code;

    AttachmentImportTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
