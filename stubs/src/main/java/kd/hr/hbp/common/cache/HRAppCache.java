/* Stand-in of the platform for running here: application caches as maps. */
package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;

public final class HRAppCache implements IHRAppCache {

    private static final Map<String, HRAppCache> CACHES = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public static IHRAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new HRAppCache());
    }

    /** Empties every application cache. */
    public static void clear() {
        CACHES.clear();
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
