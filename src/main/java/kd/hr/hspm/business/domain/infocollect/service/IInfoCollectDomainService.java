/*
 * Hands out the domain service for the hspm_infocollect entity: getInstance returns the instance
 * InstanceGenUtil keeps for InfoCollectDomainServiceImpl, cast to this interface.
 */
package kd.hr.hspm.business.domain.infocollect.service;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.domain.infocollect.service.impl.InfoCollectDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.base.service.IHRBaseDomainService;

public interface IInfoCollectDomainService extends IHRBaseDomainService {

    static IInfoCollectDomainService getInstance(){
        return (IInfoCollectDomainService) InstanceGenUtil.getSingletonInstance(InfoCollectDomainServiceImpl.class);
    }
}
