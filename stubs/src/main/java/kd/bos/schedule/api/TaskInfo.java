/* Stand-in of the platform for running here: a running task's state. */
package kd.bos.schedule.api;

public class TaskInfo {

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
