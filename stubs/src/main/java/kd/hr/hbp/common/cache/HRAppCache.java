/* Stand-in of the platform for running here: application caches as maps. */
package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class HRAppCache implements IHRAppCache {

    private static final Map<String, HRAppCache> CACHES = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public static IHRAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new HRAppCache());
    }

    /** Every application cache's values by application id, for the stand-in's host. */
    public static Map<String, Map<String, Object>> standinValues() {
        Map<String, Map<String, Object>> all = new TreeMap<>();
        CACHES.forEach((appId, cache) -> all.put(appId, new TreeMap<>(cache.values)));
        return all;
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
