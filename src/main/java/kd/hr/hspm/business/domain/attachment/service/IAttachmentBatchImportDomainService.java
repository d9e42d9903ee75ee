package kd.hr.hspm.business.domain.attachment.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 附件批量导入
 */
public interface IAttachmentBatchImportDomainService {

    /**
     * 附件上传
     */
    DynamicObject upload(DynamicObject dataEntity, DynamicObject entry);

}
