/* Stand-in of the platform for running here: the hrpi module's position relations, rows of hrpi_empposorgrel. */
package kd.hrmp.hrpi.business.domain.assigment.service;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public interface IEmpPosOrgRelDomainService {

    static IEmpPosOrgRelDomainService getInstance() {
        return new IEmpPosOrgRelDomainService() {
        };
    }

    default DynamicObject[] queryEmpPosOrgRels(Collection<Long> ids) {
        return Store.load("hrpi_empposorgrel", new QFilter("id", "in", ids).toArray(), null);
    }
}
