/*
 * Employee model codes: "0" for the employee itself, and "1" and "2" for its two attached tables.
 */
package kd.hr.hspm.common.enums.attachment;

/**
 * 人员模型：员工附表、任职附表、员工
 */
public enum AttachmentEmployeeModelEnum {

    EMPLOYEE_AP("1"),
    ASSIGNMENT_AP("2"),
    EMPLOYEE("0");

    private final String code;

    AttachmentEmployeeModelEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
