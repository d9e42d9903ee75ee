/* Stand-in of the platform for running here: how to complete to-dos. */
package kd.bos.workflow.engine.task.operation;

import java.util.List;
import java.util.Map;

public class CompleteOperationParam {

    private String auditMessage;
    private String decOptionNumber;
    private long operaterId;
    private Map<String, Object> variables;
    private List<Long> taskIds;

    public String getAuditMessage() {
        return auditMessage;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public String getDecOptionNumber() {
        return decOptionNumber;
    }

    public void setDecOptionNumber(String decOptionNumber) {
        this.decOptionNumber = decOptionNumber;
    }

    public long getOperaterId() {
        return operaterId;
    }

    public void setOperaterId(long operaterId) {
        this.operaterId = operaterId;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }
}
