/*
 * Declares the attachment record domain service, which has only the inherited base operations.
 */
package kd.hr.hspm.business.domain.attachment.service;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.domain.attachment.service.impl.AttachmentRecordDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.base.service.IHRBaseDomainService;

/**
 * @Description 附件记录领域接口
 */
public interface IAttachmentRecordDomainService extends IHRBaseDomainService {
    /**
     * Unlike its sibling interfaces, this accessor returns the concrete
     * AttachmentRecordDomainServiceImpl type, so callers see the implementation class rather than
     * this interface.
     */
    static AttachmentRecordDomainServiceImpl getInstance() {
        return InstanceGenUtil.getSingletonInstance(AttachmentRecordDomainServiceImpl.class);
    }

}
