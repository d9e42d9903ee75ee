/* Stand-in of the platform for running here: how an employee sub-entity links to the person (hrpi module). */
package kd.hrmp.hrpi.common.constants.dto;

public class EmployeeModelConfigDTO {

    private String entityNumber;
    private String employeeModel;
    private String employeeField;
    private String assignmentField;
    private String version;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEmployeeModel() {
        return employeeModel;
    }

    public void setEmployeeModel(String employeeModel) {
        this.employeeModel = employeeModel;
    }

    public String getEmployeeField() {
        return employeeField;
    }

    public void setEmployeeField(String employeeField) {
        this.employeeField = employeeField;
    }

    public String getAssignmentField() {
        return assignmentField;
    }

    public void setAssignmentField(String assignmentField) {
        this.assignmentField = assignmentField;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
