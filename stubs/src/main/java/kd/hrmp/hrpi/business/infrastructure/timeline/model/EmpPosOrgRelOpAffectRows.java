/* Stand-in of the platform for running here: the stored rows a change would save (cut) or remove. */
package kd.hrmp.hrpi.business.infrastructure.timeline.model;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EmpPosOrgRelOpAffectRows {

    private final DynamicObjectCollection saveList = new DynamicObjectCollection();
    private final DynamicObjectCollection removeList = new DynamicObjectCollection();

    public DynamicObjectCollection getSaveList() {
        return saveList;
    }

    public DynamicObjectCollection getRemoveList() {
        return removeList;
    }
}
