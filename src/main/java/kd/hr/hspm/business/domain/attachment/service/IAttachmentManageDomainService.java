/*
 * Declares the attachment storage domain service over hspm_attachmentmanage. It adds a
 * filter-based cache lookup to the base CRUD methods and exposes a shared implementation.
 */
package kd.hr.hspm.business.domain.attachment.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.domain.attachment.service.impl.AttachmentManageDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.base.service.IHRBaseDomainService;

/**
 * @Description 附件存储领域接口
 */
public interface IAttachmentManageDomainService extends IHRBaseDomainService {
    /**
     * Entity number for this service; as an interface field it is implicitly public static final.
     */
    String entityNumber = "hspm_attachmentmanage";
    static IAttachmentManageDomainService getInstance() {
        return (IAttachmentManageDomainService) InstanceGenUtil.getSingletonInstance(AttachmentManageDomainServiceImpl.class);
    }

    Map<Object, DynamicObject> loadFromCache(QFilter[] qFilters);
}
