/*
 * Declares the domain service for change-approval info records. It adds nothing to the base CRUD
 * methods of IHRBaseDomainService except a static accessor.
 */
package kd.hr.hspm.business.domain.approval.service;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.domain.approval.service.impl.ApprovalInfoDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.base.service.IHRBaseDomainService;

/**
 * @Description 变动审核信息领域接口
 */
public interface IApprovalInfoDomainService extends IHRBaseDomainService {
    static IApprovalInfoDomainService getInstance() {
        // The cast holds because ApprovalInfoDomainServiceImpl implements this interface.
        return (IApprovalInfoDomainService) InstanceGenUtil
            .getSingletonInstance(ApprovalInfoDomainServiceImpl.class);
    }

}
