/* Stand-in of the platform for running here: the employee of a system user, through the user reference of hrpi_employee. */
package kd.sdk.hr.hrpi.business.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class HRPIEmployeeServiceHelper {

    private HRPIEmployeeServiceHelper() {
    }

    public static Map<String, Object> queryEmployeeByUserIds(List<Long> userIds, String companyId, String type) {
        Map<String, Object> data = new HashMap<>();
        for (DynamicObject employee : Store.load("hrpi_employee", new QFilter("user", "in", userIds).toArray(), null)) {
            data.put("employee", employee.getPkValue());
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("data", data);
        return result;
    }
}
