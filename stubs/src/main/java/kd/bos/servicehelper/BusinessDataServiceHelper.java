/* Stand-in of the platform for running here: loads whole rows (copies) from the in-memory store. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /**
     * selectProperties is ignored, so every property is filled, where the platform loads only the
     * listed ones.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Store.load(entityName, filters, null);
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        return Store.load(type.getName(), new QFilter("id", "in", pkArray).toArray(), null);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] rows = Store.load(entityName, new QFilter("id", "=", pk).toArray(), null);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = Store.load(entityName, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        Arrays.stream(Store.load(entityName, filters, null)).forEach(row -> rows.put(row.getPkValue(), row));
        return rows;
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, String entityName) {
        return loadFromCache(entityName, new QFilter("id", "in", pkArray).toArray());
    }
}
