/* Stand-in of the platform for running here: a date field. */
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
}
