/* Stand-in of the platform for running here: the rows of one logic key, new and stored. */
package kd.hrmp.hrpi.business.infrastructure.timeline.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class EmpPosOrgRelTimelineDataGroup {

    private final List<DynamicObject> newRows;
    private final List<DynamicObject> storedRows;

    public EmpPosOrgRelTimelineDataGroup(List<DynamicObject> newRows, List<DynamicObject> storedRows) {
        this.newRows = newRows;
        this.storedRows = storedRows;
    }

    public List<DynamicObject> getNewRows() {
        return newRows;
    }

    public List<DynamicObject> getStoredRows() {
        return storedRows;
    }
}
