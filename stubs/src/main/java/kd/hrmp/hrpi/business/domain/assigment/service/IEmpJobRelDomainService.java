/* Stand-in of the platform for running here: the hrpi module's job relations, rows of hrpi_empjobrel. */
package kd.hrmp.hrpi.business.domain.assigment.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public interface IEmpJobRelDomainService {

    static IEmpJobRelDomainService getInstance() {
        return new IEmpJobRelDomainService() {
        };
    }

    default DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.load("hrpi_empjobrel", filters, null);
    }
}
