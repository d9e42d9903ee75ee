/* Stand-in of the platform for running here: the result of an operation on one to-do. */
package kd.bos.workflow.engine.task;

public class OperateResult {

    private final Long taskId;
    private final boolean success;

    public OperateResult(Long taskId, boolean success) {
        this.taskId = taskId;
        this.success = success;
    }

    public Long getTaskId() {
        return taskId;
    }

    public boolean isSuccess() {
        return success;
    }
}
