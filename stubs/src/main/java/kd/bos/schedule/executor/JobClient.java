/* Stand-in of the platform for running here: runs a dispatched job at once, in this process, with its parameters, and keeps it as a row of standin_job. */
package kd.bos.schedule.executor;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Store;

public final class JobClient {

    private JobClient() {
    }

    public static String dispatch(JobInfo jobInfo) {
        DynamicObject job = BusinessDataServiceHelper.newDynamicObject("standin_job");
        job.set("taskclassname", jobInfo.getTaskClassname());
        job.set("params", JSON.toJSONString(jobInfo.getParams()));
        Store.save(job);
        try {
            AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).getDeclaredConstructor().newInstance();
            task.execute(RequestContext.get(), jobInfo.getParams());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot run " + jobInfo.getTaskClassname(), e);
        }
        return jobInfo.getId();
    }
}
