/* Stand-in of the platform for running here: the kinds of timeline. */
package kd.hr.hbp.common.constants.timeline;

public enum TimelineModelTypeEnum {
    NOINTERRUPTION_NOOVERLAP
}
