/*
 * Hands out the domain service for the hspm_infocollectrecord entity, backed by
 * InfoCollectRecordDomainServiceImpl and shared through InstanceGenUtil.
 */
package kd.hr.hspm.business.domain.infocollect.service;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.domain.infocollect.service.impl.InfoCollectRecordDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.base.service.IHRBaseDomainService;

/**
 * 信息收集项填写内容上下文
 */
public interface IInfoCollectRecordDomainService extends IHRBaseDomainService {

    /**
     * The cast holds because InfoCollectRecordDomainServiceImpl implements this interface, so
     * every caller gets the same stored instance.
     */
    static IInfoCollectRecordDomainService getInstance(){
        return (IInfoCollectRecordDomainService) InstanceGenUtil.getSingletonInstance(InfoCollectRecordDomainServiceImpl.class);
    }

}
