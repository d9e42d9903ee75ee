/* Stand-in of the platform for running here: runs a dispatched job at once, in this process, with its parameters. */
package kd.bos.schedule.executor;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobInfo;

public final class JobClient {

    private JobClient() {
    }

    public static String dispatch(JobInfo jobInfo) {
        try {
            AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).getDeclaredConstructor().newInstance();
            task.execute(RequestContext.get(), jobInfo.getParams());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot run " + jobInfo.getTaskClassname(), e);
        }
        return jobInfo.getId();
    }
}
