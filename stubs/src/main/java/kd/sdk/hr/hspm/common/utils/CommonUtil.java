/* Stand-in of the platform for running here: the personnel-file entity configuration, rows of standin_entityconfig (entitynumber, originnumber, modeltype 2 = timeline). */
package kd.sdk.hr.hspm.common.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class CommonUtil {

    private CommonUtil() {
    }

    public static List<Map<String, Object>> listAllConfig() {
        List<Map<String, Object>> configs = new ArrayList<>();
        for (DynamicObject row : Store.load("standin_entityconfig", null, null)) {
            configs.add(new HashMap<>(row.standinValues()));
        }
        return configs;
    }

    private static Map<String, Object> config(String entityNumber, List<Map<String, Object>> configs) {
        return configs.stream().filter(config -> entityNumber != null && entityNumber.equals(config.get("entitynumber"))).findFirst().orElse(new HashMap<>());
    }

    /** The entity a personnel-file entity stands for; itself when it is not configured. */
    public static String getOriginNumber(String entityNumber, List<Map<String, Object>> configs) {
        Object origin = config(entityNumber, configs).get("originnumber");
        return origin == null ? entityNumber : origin.toString();
    }

    public static Map<String, Object> getOriginNumberInfo(String entityNumber, List<Map<String, Object>> configs) {
        Map<String, Object> info = new HashMap<>();
        info.put("entityNumber", getOriginNumber(entityNumber, configs));
        Object modelType = config(entityNumber, configs).get("modeltype");
        info.put("modelType", modelType == null ? "" : modelType.toString());
        return info;
    }

    public static boolean objIsEmpty(Object value) {
        return value == null || "".equals(value.toString().trim()) || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }

    /** Whether the date is the platform's open end date (year 2999 or later). */
    public static boolean getMaxDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) >= 2999;
    }
}
