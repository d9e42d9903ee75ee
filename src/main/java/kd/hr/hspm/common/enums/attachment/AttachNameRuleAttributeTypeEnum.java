/*
 * Gives each kind of naming rule segment a text code from "1" to "5"; there is no lookup by code.
 */
package kd.hr.hspm.common.enums.attachment;

/**
 * 附件命名规则属性类型：固定值、人员字段、附件类型、日期、人员附表字段
 */
public enum AttachNameRuleAttributeTypeEnum {

    CONSTANTS("1"),
    EMPLOYEE_FIELD("2"),
    ATTACHMENT_TYPE("3"),
    DATE("4"),
    EMPLOYEE_ATTACHMENT_FIELD("5");

    private final String code;

    AttachNameRuleAttributeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
