/*
 * Attaches one uploaded file to the attachment panel of the employee record that matches the
 * entry. The relation-table service finds that record. Its existing attachments under the
 * attachment type's field are listed, and their names drive the duplicate check and, in update
 * mode, the removal of same-named files. The new file is then saved as a temporary attachment
 * under "hrpi", and the matched record is returned.
 */
package kd.hr.hspm.business.domain.attachment.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hspm.business.domain.attachment.service.IAAttachmentEmployeeRelationTableDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentBatchImportDomainService;
import kd.hr.hspm.business.util.attachment.AttachmentFileUtil;
import kd.hr.hspm.common.enums.attachment.AttachmentAddNewOnDuplicateEnum;
import kd.hr.hspm.common.enums.attachment.AttachmentImportTypeEnum;

/**
 * @description: 附件批量上传附件提交域服务 - 实现类
 */
public class AttachmentBatchImportAttPanelDomainServiceImpl implements IAttachmentBatchImportDomainService {

    @Override
    public DynamicObject upload(DynamicObject dataEntity, DynamicObject entry) {

        // 导入类型
    	String importType = dataEntity.getString("importtype");
        // 遇重名新增附件
    	String addNewOnDuplicate = dataEntity.getString("addnewonduplicate");

        // 附件字段
        DynamicObjectCollection attachmentFieldCollection = entry.getDynamicObjectCollection("empattachment");
        // Only the first attachment in the entry is used; an empty collection makes get(0) throw.
        DynamicObject attachmentObj = attachmentFieldCollection.get(0);
        String attName = attachmentObj.getDynamicObject("fbasedataid").getString("name");

        DynamicObject attachmentType = entry.getDynamicObject("attachmenttype");
        // 附件字段编码
        String attachmentNumber = attachmentType.getString("attachmentnumber");
        // 在人员附表查询数据
        DynamicObject employeeAp = IAAttachmentEmployeeRelationTableDomainService.getInstance().queryAttachmentRelationalTable(dataEntity, entry);
        // 人员附表动态实体名称
        String entityNumber = employeeAp.getDataEntityType().getName();
        // 人员附表实体主键
        Object entityId = employeeAp.getPkValue();
        // 已存在的附件列表
        List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments(entityNumber, entityId, attachmentNumber);
        // 已存在的附件名称
        List<String> fileNameList = new ArrayList<>(8);
        // Collecting the names makes the duplicate test below an exact, case-sensitive match on
        // the whole file name, extension included.
        for (Map<String, Object> attachmentMap : attachmentList) {
            String fileName = (String)attachmentMap.get("name");
            fileNameList.add(fileName);
        }
        // 不允许重名附件，但已存在同名文件
        if(AttachmentAddNewOnDuplicateEnum.FALSE.getCode().equals(addNewOnDuplicate) && fileNameList.contains(attName)){
            throw new KDBizException(String.format(ResManager.loadKDString("检测到重名附件:%s。", "AttachmentBatchImportAttPanelDomainServiceImpl_0", "hr-hspm-business"), attName));
        }
        // 导入类型为更新且遇重名新增附件时，先删除同名附件
        if(AttachmentImportTypeEnum.UPDATE.getCode().equals(importType) && AttachmentAddNewOnDuplicateEnum.TRUE.getCode().equals(addNewOnDuplicate)){
            // Every existing file with exactly this name is removed, not just the first. When
            // addnewonduplicate is true but the import type is not update, old same-named files
            // stay and the new one is added beside them.
            List<Object> uidList = attachmentList.stream().filter(a-> attName.equals(a.get("name"))).map(a-> a.get("uid")).collect(Collectors.toList());
            for(Object uid : uidList){
                // 删除同名文件
                AttachmentServiceHelper.remove(entityNumber, entityId, uid);
            }
        }

        List<Map<String, Object>> attachmnetPanelList = AttachmentFileUtil.createAttachmentPanelList(employeeAp, attachmentFieldCollection);
        Map<String, Object> attMap = new HashMap<>();
		// The panel list is keyed by the attachment field number so that the file lands in that
		// field of the matched record.
		attMap.put(attachmentNumber,attachmnetPanelList);
        AttachmentServiceHelper.saveTempAttachments(entityNumber, entityId, "hrpi", attMap);

        return employeeAp;
    }
}
