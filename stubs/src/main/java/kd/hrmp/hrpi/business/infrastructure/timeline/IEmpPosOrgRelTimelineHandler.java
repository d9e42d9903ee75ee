/* Stand-in of the platform for running here: works out what a change does to a timeline. */
package kd.hrmp.hrpi.business.infrastructure.timeline;

import java.util.List;

import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelOpAffectRows;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelTimelineDataGroup;

public interface IEmpPosOrgRelTimelineHandler {

    EmpPosOrgRelOpAffectRows modifyAffectRows(List<EmpPosOrgRelTimelineDataGroup> groups);
}
