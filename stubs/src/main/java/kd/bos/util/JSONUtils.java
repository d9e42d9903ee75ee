/* Stand-in of the platform for running here: JSON text to objects, whole numbers as Long. */
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import standin.Json;

public final class JSONUtils {

    private JSONUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(String text, Class<T> type) throws IOException {
        try {
            return (T) Json.plain(JSON.parseObject(text, type));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
