/* Stand-in of the platform for running here: reads and writes one entity's rows in the in-memory store. */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return Store.load(entityName, filters, orderBy);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return Store.query(entityName, selectProperties, filters, null);
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return Store.load(entityName, filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.load(entityName, filters, null);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = queryOriginalArray(selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        DynamicObject[] rows = Store.load(entityName, filter.toArray(), null);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadOne(String selectProperties, QFilter filter) {
        return loadDynamicObject(filter);
    }

    public DynamicObject loadSingle(Object pk) {
        return loadDynamicObject(new QFilter("id", "=", pk));
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    /** A new row of the entry, not attached to a header. */
    public DynamicObject generateEmptyEntryDynamicObject(String entryKey) {
        return generateEmptyDynamicObject().getDynamicObjectCollection(entryKey).addNew();
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = query(selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public Object[] save(DynamicObject[] dataEntities) {
        return SaveServiceHelper.save(dataEntities);
    }

    public void update(DynamicObject[] dataEntities) {
        SaveServiceHelper.update(dataEntities);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : Store.load(entityName, filters, null)) {
            Store.delete(entityName, row.getPkValue());
        }
    }
}
