/* Stand-in of the platform for running here: the hrpi module's department heads, rows of standin_chargeperson by empposorgrel. */
package kd.hrmp.hrpi.business.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.Relations;

public interface IEmpSupRelApplicationService {

    static IEmpSupRelApplicationService getInstance() {
        return new IEmpSupRelApplicationService() {
        };
    }

    default Map<Long, List<Map<String, Object>>> queryChargePersonByEmpPosId(List<Long> empPosOrgRelIds, Date date) {
        return Relations.byPosition("standin_chargeperson", empPosOrgRelIds);
    }
}
