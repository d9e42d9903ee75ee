/*
 * Gives each of the four information collection statuses a text code, from "1" to "4".
 */
package kd.hr.hspm.common.enums;

/**
 * 信息采集状态：待提交、已提交、审批中、已驳回
 */
public enum CollectStatusEnum {

    WAIT_SUBMIT("1"),
    SUBMITTED("2"),
    AUDITING("3"),
    REJECTED("4");

    private final String code;

    CollectStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
