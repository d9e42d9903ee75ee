package kd.hr.hspm.business.domain.approval.service.impl;

import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hspm.business.domain.approval.service.IApprovalInfoDomainService;
import kd.hrmp.hrpi.business.domain.base.service.abs.AbstractHRBaseDomainService;

/**
 * @Description 变动审核信息领域接口实现
 */
@EntityNumber("hspm_infoapproval")
public class ApprovalInfoDomainServiceImpl extends AbstractHRBaseDomainService implements IApprovalInfoDomainService {

}
