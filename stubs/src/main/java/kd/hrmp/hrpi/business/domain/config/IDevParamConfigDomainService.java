/* Stand-in of the platform for running here: the hrpi module's development settings, rows of hrpi_devconfig. */
package kd.hrmp.hrpi.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public interface IDevParamConfigDomainService {

    static IDevParamConfigDomainService getInstance() {
        return new IDevParamConfigDomainService() {
        };
    }

    default String queryBusinessValueByBusinessKey(String businessKey) {
        DynamicObject config = QueryServiceHelper.queryOne("hrpi_devconfig", "businessvalue", new QFilter("businesskey", "=", businessKey).toArray());
        return config == null ? null : config.getString("businessvalue");
    }
}
