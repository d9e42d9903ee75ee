/* Stand-in of the platform for running here: the development settings, rows of hrpi_devconfig. */
package kd.sdk.hr.hpfs.business.config.service;

import kd.hrmp.hrpi.business.domain.config.IDevParamConfigDomainService;

public interface IDevParamConfigService {

    static IDevParamConfigService getInstance() {
        return new IDevParamConfigService() {
        };
    }

    default String queryBusinessValueByBusinessKey(String businessKey) {
        return IDevParamConfigDomainService.getInstance().queryBusinessValueByBusinessKey(businessKey);
    }
}
