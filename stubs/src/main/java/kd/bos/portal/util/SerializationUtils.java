/* Stand-in of the platform for running here: JSON text of objects. */
package kd.bos.portal.util;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
