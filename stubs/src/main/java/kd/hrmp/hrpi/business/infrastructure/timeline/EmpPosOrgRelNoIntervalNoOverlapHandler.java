/* Stand-in of the platform for running here: a timeline with no gaps and no overlaps: a new row starting on day D cuts the stored row that runs over D (to end the day before, or replaces it when it starts on D and same-day changes are allowed) and, with cover, removes stored rows starting after D. */
package kd.hrmp.hrpi.business.infrastructure.timeline;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrpi.business.infrastructure.timeline.dao.TimelineEntityConf;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelOpAffectRows;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelTimelineDataGroup;
import kd.hrmp.hrpi.business.infrastructure.utils.DateUtil;

public class EmpPosOrgRelNoIntervalNoOverlapHandler implements IEmpPosOrgRelTimelineHandler {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final TimelineEntityConf config;
    private final boolean allowChangeInSameDay;

    public EmpPosOrgRelNoIntervalNoOverlapHandler(String entityNumber, TimelineEntityConf config, boolean allowChangeInSameDay, boolean validate) {
        this.config = config;
        this.allowChangeInSameDay = allowChangeInSameDay;
    }

    @Override
    public EmpPosOrgRelOpAffectRows modifyAffectRows(List<EmpPosOrgRelTimelineDataGroup> groups) {
        EmpPosOrgRelOpAffectRows affected = new EmpPosOrgRelOpAffectRows();
        for (EmpPosOrgRelTimelineDataGroup group : groups) {
            for (DynamicObject row : group.getNewRows()) {
                Date start = row.getDate("startdate");
                for (DynamicObject stored : group.getStoredRows()) {
                    Date storedStart = stored.getDate("startdate");
                    Date storedEnd = stored.getDate("enddate");
                    if (DateUtil.isSameDay(storedStart, start)) {
                        if (allowChangeInSameDay) {
                            affected.getSaveList().add(stored);
                        }
                    } else if (storedStart.before(start) && (storedEnd == null || !storedEnd.before(start))) {
                        stored.set("enddate", new Date(start.getTime() - DAY));
                        affected.getSaveList().add(stored);
                    } else if (storedStart.after(start) && config.isCover()) {
                        affected.getRemoveList().add(stored);
                    }
                }
            }
        }
        return affected;
    }
}
