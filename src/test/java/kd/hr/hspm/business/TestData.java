package kd.hr.hspm.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

/** Seeds rows into the stand-in's store for the tests. */
public final class TestData {

    private TestData() {
    }

    /** A new row of the entity with the given property, value pairs, not yet stored. */
    public static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    /** A row of the entity, stored. */
    public static DynamicObject stored(String entity, Object... keyValues) {
        DynamicObject row = row(entity, keyValues);
        Store.save(row);
        return row;
    }

    /** A reference to a row of the entity. */
    public static DynamicObject ref(String entity, long id) {
        return row(entity, "id", id);
    }
}
