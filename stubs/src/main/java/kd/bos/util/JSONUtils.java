/* Stand-in of the platform for running here: JSON text to objects. */
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public final class JSONUtils {

    private JSONUtils() {
    }

    public static <T> T cast(String text, Class<T> type) throws IOException {
        try {
            return JSON.parseObject(text, type);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
