/*
 * Declares how batch attachment import finds the employee attachment record that an import entry's
 * file belongs to. The attachment-field importer calls it with the import header and the entry,
 * then writes the new file into the returned record.
 */
package kd.hr.hspm.business.domain.attachment.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.domain.attachment.service.impl.AttachmentEmployeeRelationTableDomainServiceImpl;

/**
 * 附件批量导入 获取员工附件关系表
 */
public interface IAAttachmentEmployeeRelationTableDomainService {

    static IAAttachmentEmployeeRelationTableDomainService getInstance() {
        return (IAAttachmentEmployeeRelationTableDomainService) InstanceGenUtil.getSingletonInstance(AttachmentEmployeeRelationTableDomainServiceImpl.class);
    }

    /**
     * 查询附件的员工附件表
     */
    DynamicObject queryAttachmentRelationalTable(DynamicObject dataEntity, DynamicObject entry);

}
