/* Stand-in of the platform for running here: the comparison operators of a filter. */
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String in = "in";

    private QCP() {
    }
}
