/* Stand-in of the platform for running here: the scheduler's tasks. */
package kd.bos.servicehelper.schedule;

import kd.bos.schedule.api.TaskInfo;

public final class ScheduleServiceHelper {

    private ScheduleServiceHelper() {
    }

    public static TaskInfo queryTask(String taskId) {
        return new TaskInfo();
    }
}
