/* Stand-in of the platform for running here: a data row as a map. */
package kd.hr.hbp.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject row) {
        return new LinkedHashMap<>(row.standinValues());
    }
}
