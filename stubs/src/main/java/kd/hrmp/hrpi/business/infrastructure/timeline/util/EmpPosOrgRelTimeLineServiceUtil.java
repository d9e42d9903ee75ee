/* Stand-in of the platform for running here: groups new rows with the stored rows of the same logic key. */
package kd.hrmp.hrpi.business.infrastructure.timeline.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelTimelineDataGroup;
import standin.Store;

public final class EmpPosOrgRelTimeLineServiceUtil {

    private EmpPosOrgRelTimeLineServiceUtil() {
    }

    public static List<EmpPosOrgRelTimelineDataGroup> buildTimeLineDataGroups(String entityNumber, Set<String> logicKey, List<DynamicObject> rows) {
        List<EmpPosOrgRelTimelineDataGroup> groups = new ArrayList<>();
        for (DynamicObject row : rows) {
            QFilter sameKey = new QFilter("id", "!=", row.getPkValue() == null ? 0L : row.getPkValue());
            logicKey.forEach(key -> sameKey.and(key, "=", row.get(key)));
            List<DynamicObject> stored = new ArrayList<>();
            Collections.addAll(stored, Store.load(entityNumber, sameKey.toArray(), "startdate"));
            groups.add(new EmpPosOrgRelTimelineDataGroup(Collections.singletonList(row), stored));
        }
        return groups;
    }
}
