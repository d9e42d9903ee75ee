/* The stand-in's own JSON conversion, for running here: data-file rows to data rows and back. */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;

public final class Json {

    private Json() {
    }

    /**
     * A JSON object as a row of the entity: a nested object is a reference (of the entity its "@entity" names),
     * an array of objects (or an empty array) is an entry, whole numbers are Long.
     */
    public static DynamicObject toObject(String entity, JSONObject json) {
        return toObject(EntityMetadataCache.getDataEntityType(json.getString("@entity") == null ? entity : json.getString("@entity")), json);
    }

    private static DynamicObject toObject(DynamicObjectType type, JSONObject json) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            Object value = entry.getValue();
            if ("@entity".equals(entry.getKey())) {
                continue;
            }
            if (value instanceof JSONObject) {
                IDataEntityProperty prop = type.getProperty(entry.getKey());
                value = toObject(prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId() : entry.getKey(), (JSONObject) value);
            } else if (value instanceof JSONArray && (((JSONArray) value).isEmpty() || ((JSONArray) value).get(0) instanceof JSONObject)) {
                DynamicObjectCollection rows = row.getDynamicObjectCollection(entry.getKey());
                ((JSONArray) value).forEach(item -> rows.add(toObject(rows.getDynamicObjectType(), (JSONObject) item)));
                value = rows;
            } else {
                value = plain(value);
            }
            row.set(entry.getKey(), value);
        }
        return row;
    }

    /** JSON values as plain Java values, whole numbers as Long. */
    public static Object plain(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(String.valueOf(key), plain(item)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(item -> list.add(plain(item)));
            return list;
        }
        return value;
    }

    /** A row as plain maps and lists, for printing. */
    public static Object toPlain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).standinValues().forEach((key, item) -> map.put(key, toPlain(item)));
            return map;
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> list = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(item -> list.add(toPlain(item)));
            return list;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) : value;
    }
}
