/*
 * Implements the process application service as a thin pass-through. Each method forwards its
 * arguments unchanged to the singleton IApprovalInfoDomainService and returns what it returns,
 * adding no filtering or validation of its own.
 */
package kd.hr.hspm.business.approval.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hspm.business.approval.IApprovalInfoApplicationService;
import kd.hr.hspm.business.domain.approval.service.IApprovalInfoDomainService;

/**
 * hspm-流程应用服务实现
 *
 */
public class ApprovalInfoApplicationServiceImpl implements IApprovalInfoApplicationService {

    @Override
    public DynamicObject[] queryApprovalInfo(String selProperties, QFilter[] qFilters) {
        return IApprovalInfoDomainService.getInstance().query(selProperties, qFilters);
    }

    @Override
    public void saveApprovalInfo(DynamicObject[] dynamicObjects) {
        IApprovalInfoDomainService.getInstance().save(dynamicObjects);
    }

}
