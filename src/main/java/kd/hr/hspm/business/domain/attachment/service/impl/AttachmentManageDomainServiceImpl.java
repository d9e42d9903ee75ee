/*
 * Domain service for the "hspm_attachmentmanage" entity. On top of the base class, it adds a
 * cached lookup by filters that returns matching records keyed by primary key.
 */
package kd.hr.hspm.business.domain.attachment.service.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentManageDomainService;
import kd.hrmp.hrpi.business.domain.base.service.abs.AbstractHRBaseDomainService;

/**
 * @description: 附件管理域服务 - 实现类
 */
@EntityNumber("hspm_attachmentmanage")
public class AttachmentManageDomainServiceImpl extends AbstractHRBaseDomainService implements IAttachmentManageDomainService {

    @Override
    public Map<Object, DynamicObject> loadFromCache(QFilter[] filters) {
        // The entity name repeats the @EntityNumber value, so the two must change together.
        return BusinessDataServiceHelper.loadFromCache("hspm_attachmentmanage", filters);
    }
}
