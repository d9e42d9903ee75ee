/*
 * Declares the domain service for attachment naming rules in hspm_attachnamerule. The batch
 * importer loads a rule through it to read the split sign and the rule entries.
 */
package kd.hr.hspm.business.domain.attachment.service;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.domain.attachment.service.impl.AttachmentNameRuleDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.base.service.IHRBaseDomainService;

/**
 * @Description 附件命名规则领域接口
 */
public interface IAttachmentNameRuleDomainService extends IHRBaseDomainService {
    String entityNumber = "hspm_attachnamerule";
    static IAttachmentNameRuleDomainService getInstance() {
        return (IAttachmentNameRuleDomainService) InstanceGenUtil.getSingletonInstance(AttachmentNameRuleDomainServiceImpl.class);
    }

}
