/* Stand-in of the platform for running here: a task that the scheduler runs with its parameters. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    protected String taskId;

    private int progress;

    private boolean stop;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    public void feedbackProgress(int progress) {
        this.progress = progress;
    }

    public void feedbackProgress(int progress, String description, Map<String, Object> data) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    /** Asks the task to stop, as the scheduler does when a user stops it. */
    public void stop() {
        stop = true;
    }

    public boolean isStop() {
        return stop;
    }

    public void checkIsStop() {
    }
}
