/* Stand-in of the platform for running here: flat query rows from the in-memory store. */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(Store.query(entityName, selectFields, filters, orderBy)));
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = Store.query(entityName, selectFields, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return Store.load(entityName, filters, null).length > 0;
    }
}
