/* Stand-in of the platform for running here: the hrpi module's direct superiors, rows of standin_directsuperior by empposorgrel. */
package kd.hrmp.hrpi.business.domain.assigment.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.Relations;

public interface IEmpSupRelDomainService {

    static IEmpSupRelDomainService getInstance() {
        return new IEmpSupRelDomainService() {
        };
    }

    default Map<Long, List<Map<String, Object>>> queryDirectSuperiorByEmpPosOrgRelId(List<Long> empPosOrgRelIds, Date date) {
        return Relations.byPosition("standin_directsuperior", empPosOrgRelIds);
    }
}
