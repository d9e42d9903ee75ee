/* Stand-in of the platform for running here: the stand-in's own reader of the hrpi module's person relations (rows keyed by empposorgrel), for running here. */
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public final class Relations {

    private Relations() {
    }

    /** empposorgrel id -> the rows of the entity that name it, as maps. */
    public static Map<Long, List<Map<String, Object>>> byPosition(String entity, List<Long> empPosOrgRelIds) {
        Map<Long, List<Map<String, Object>>> relations = new HashMap<>();
        for (DynamicObject row : Store.load(entity, new QFilter("empposorgrel", "in", empPosOrgRelIds).toArray(), null)) {
            relations.computeIfAbsent(row.getLong("empposorgrel"), k -> new java.util.ArrayList<>()).add(HRDynamicObjectUtils.convertDynamicObjectToMap(row));
        }
        return relations;
    }
}
