/* Stand-in of the platform for running here: a created to-do. */
package kd.bos.workflow.engine.task;

public class TaskInfo {

    private final Long id;

    public TaskInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
