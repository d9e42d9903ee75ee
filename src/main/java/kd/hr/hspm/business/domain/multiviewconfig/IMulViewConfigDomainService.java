/*
 * Declares the domain service for file view configuration records; getInstance returns the
 * instance InstanceGenUtil keeps for MulViewConfigDomainServiceImpl.
 */
package kd.hr.hspm.business.domain.multiviewconfig;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.domain.multiviewconfig.impl.MulViewConfigDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.base.service.IHRBaseDomainService;

public interface IMulViewConfigDomainService extends IHRBaseDomainService {
    /**
     * 获取IMulViewConfigDomainService实例
     *
     * @return IMulViewConfigDomainService
     */
    static IMulViewConfigDomainService getInstance() {
        // The cast holds because MulViewConfigDomainServiceImpl implements this interface.
        return (IMulViewConfigDomainService) InstanceGenUtil.getSingletonInstance(MulViewConfigDomainServiceImpl.class);
    }
}
