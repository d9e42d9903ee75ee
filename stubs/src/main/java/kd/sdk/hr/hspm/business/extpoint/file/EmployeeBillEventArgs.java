/* Stand-in of the platform for running here: the value of an approval detail row, as an extension may change it. */
package kd.sdk.hr.hspm.business.extpoint.file;

public class EmployeeBillEventArgs {

    private final String firstGroupNum;
    private final Long dataId;
    private final String entityName;
    private final String fieldName;
    private String before;
    private String after;
    private final Long id;

    public EmployeeBillEventArgs(String firstGroupNum, Long dataId, String entityName, String fieldName, String before, String after, Long id) {
        this.firstGroupNum = firstGroupNum;
        this.dataId = dataId;
        this.entityName = entityName;
        this.fieldName = fieldName;
        this.before = before;
        this.after = after;
        this.id = id;
    }

    public String getFirstGroupNum() {
        return firstGroupNum;
    }

    public Long getDataId() {
        return dataId;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public Long getId() {
        return id;
    }
}
