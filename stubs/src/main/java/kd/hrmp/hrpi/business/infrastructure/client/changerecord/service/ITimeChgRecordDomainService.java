/* Stand-in of the platform for running here: the hrpi module's change logs of timeline entities, rows of standin_timechglog. */
package kd.hrmp.hrpi.business.infrastructure.client.changerecord.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.ChangeLogs;

public interface ITimeChgRecordDomainService {

    static ITimeChgRecordDomainService getInstance() {
        return new ITimeChgRecordDomainService() {
        };
    }

    default boolean queryExistLog(List<String> entityNumbers, long employeeId, long currUserId) {
        return ChangeLogs.query("standin_timechglog", entityNumbers, employeeId, null).length > 0;
    }

    default DynamicObject[] querySortLog(String selectFields, List<String> entityNumbers, long employeeId, long currUserId, String orderBy) {
        return ChangeLogs.query("standin_timechglog", entityNumbers, employeeId, orderBy);
    }
}
