/* Stand-in of the platform for running here: the extension point of approval detail values (no extension here). */
package kd.sdk.hr.hspm.business.extpoint.file;

public final class MobileBillDetailExtUtil {

    private MobileBillDetailExtUtil() {
    }

    public static void modifyEmployeeBillDetail(EmployeeBillEventArgs args) {
    }
}
