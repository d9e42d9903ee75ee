/* Stand-in of the platform for running here: the hrpi module's employees and their system users (the user reference of hrpi_employee). */
package kd.hrmp.hrpi.business.application.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public interface IEmployeeApplicationService {

    static IEmployeeApplicationService getInstance() {
        return new IEmployeeApplicationService() {
        };
    }

    default Map<Long, Long> getSysUserIdMapByEmployeeIds(Set<Long> employeeIds) {
        Map<Long, Long> users = new HashMap<>();
        for (DynamicObject employee : Store.load("hrpi_employee", new QFilter("id", "in", employeeIds).toArray(), null)) {
            if (employee.getLong("user.id") != 0L) {
                users.put(employee.getLong("id"), employee.getLong("user.id"));
            }
        }
        return users;
    }

    default List<Long> getSysUserId(List<Long> employeeIds) {
        return new ArrayList<>(getSysUserIdMapByEmployeeIds(new java.util.HashSet<>(employeeIds)).values());
    }
}
