/* Stand-in of the platform for running here: new ids for an entity. */
package kd.bos.orm;

import kd.bos.id.ID;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return ID.genLongId();
    }

    public String genStringId(String entityName) {
        return ID.genStringId();
    }
}
