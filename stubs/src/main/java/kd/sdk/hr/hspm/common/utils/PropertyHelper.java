/* Stand-in of the platform for running here: the current-language text of a value. */
package kd.sdk.hr.hspm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public final class PropertyHelper {

    private PropertyHelper() {
    }

    public static String getMultiLanguageValue(DynamicObject row, String field) {
        Object value = row.get(field);
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value == null ? null : value.toString();
    }
}
