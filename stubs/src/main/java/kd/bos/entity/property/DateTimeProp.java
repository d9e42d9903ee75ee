/* Stand-in of the platform for running here: a date-time field. */
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {

    private int timeZoneTransType;

    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }
}
