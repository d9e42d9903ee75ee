/* Stand-in of the platform for running here: the kinds of scheduled jobs. */
package kd.bos.schedule.api;

public enum JobType {
    REALTIME,
    BIZ
}
