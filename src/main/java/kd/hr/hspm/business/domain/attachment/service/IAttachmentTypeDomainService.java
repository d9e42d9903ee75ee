/*
 * Declares the attachment type domain service over hspm_attachmenttype. The batch importer loads a
 * type through it to learn the target person entity, the attachment field and the filter entries.
 */
package kd.hr.hspm.business.domain.attachment.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.domain.attachment.service.impl.AttachmentTypeDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.base.service.IHRBaseDomainService;

/**
 * @Description 附件类型领域接口
 */
public interface IAttachmentTypeDomainService extends IHRBaseDomainService {
    /**
     * Entity number, shared as an interface constant.
     */
    String entityNumber = "hspm_attachmenttype";
    static IAttachmentTypeDomainService getInstance() {
        return (IAttachmentTypeDomainService) InstanceGenUtil.getSingletonInstance(AttachmentTypeDomainServiceImpl.class);
    }

    Map<Object, DynamicObject> loadFromCache(Object[] objects);
}
