/* Stand-in of the platform for running here: the text of a bill field. */
package kd.sdk.hr.hspm.business.internal;

import kd.bos.dataentity.entity.DynamicObject;

public final class ValueConvertSupport {

    private ValueConvertSupport() {
    }

    public static String getValueStrFromBillField(DynamicObject row, String field) {
        return row.getString(field);
    }
}
