package kd.hr.hspm.business.domain.attachment.service.impl;

import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentRecordDomainService;
import kd.hrmp.hrpi.business.domain.base.service.abs.AbstractHRBaseDomainService;

/**
 * @description: 附件记录域服务 - 实现类
 */
@EntityNumber("hspm_attachmentrecord")
public class AttachmentRecordDomainServiceImpl extends AbstractHRBaseDomainService implements IAttachmentRecordDomainService {
}
