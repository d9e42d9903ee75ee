/* Stand-in of the platform for running here: the hrpi module's change logs of other entities, rows of standin_notimechglog. */
package kd.hrmp.hrpi.business.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.ChangeLogs;

public interface INoTimeChgRecordApplicationService {

    static INoTimeChgRecordApplicationService getInstance() {
        return new INoTimeChgRecordApplicationService() {
        };
    }

    default boolean queryExistLog(List<String> entityNumbers, long employeeId, long currUserId) {
        return ChangeLogs.query("standin_notimechglog", entityNumbers, employeeId, null).length > 0;
    }

    default DynamicObject[] querySortLog(String selectFields, List<String> entityNumbers, long employeeId, long currUserId, String orderBy) {
        return ChangeLogs.query("standin_notimechglog", entityNumbers, employeeId, orderBy);
    }
}
