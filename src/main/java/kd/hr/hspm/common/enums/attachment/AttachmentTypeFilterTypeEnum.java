/*
 * Two ways to filter attachment types: by a field's value ("1") or by the field itself ("2").
 */
package kd.hr.hspm.common.enums.attachment;

/**
 * 附件类型过滤方式：字段值过滤、字段过滤
 */
public enum AttachmentTypeFilterTypeEnum {

    FIELD_VALUE_FILTER("1"),
    FIELD_FILTER("2");

    private final String code;

    AttachmentTypeFilterTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
