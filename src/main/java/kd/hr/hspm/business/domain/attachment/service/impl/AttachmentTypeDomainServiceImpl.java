/*
 * Domain service for the "hspm_attachmenttype" entity, adding a cached load of attachment types by
 * an array of primary keys.
 */
package kd.hr.hspm.business.domain.attachment.service.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentTypeDomainService;
import kd.hrmp.hrpi.business.domain.base.service.abs.AbstractHRBaseDomainService;

/**
 * @description: 批量上传功能的附件类型
 */
@EntityNumber("hspm_attachmenttype")
public class AttachmentTypeDomainServiceImpl extends AbstractHRBaseDomainService implements IAttachmentTypeDomainService {


    @Override
    public Map<Object, DynamicObject> loadFromCache(Object[] pkArray) {
        // Results are keyed by primary key. The entity name repeats the @EntityNumber value and
        // must stay in step with it.
        return BusinessDataServiceHelper.loadFromCache(pkArray, "hspm_attachmenttype");
    }
}
