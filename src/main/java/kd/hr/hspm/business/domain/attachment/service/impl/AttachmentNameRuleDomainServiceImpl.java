package kd.hr.hspm.business.domain.attachment.service.impl;

import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentNameRuleDomainService;
import kd.hrmp.hrpi.business.domain.base.service.abs.AbstractHRBaseDomainService;

/**
 * @description: （附件批量上传 - 附件命名规则）
 */
@EntityNumber("hspm_attachnamerule")
public class AttachmentNameRuleDomainServiceImpl extends AbstractHRBaseDomainService implements IAttachmentNameRuleDomainService {
}
