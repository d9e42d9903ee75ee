/*
 * Stores one uploaded picture in a photo field of the matched employee record rather than in an
 * attachment panel. The relation-table service finds the record. The field's current path gives
 * the file name for the duplicate check. The file is then read from the attachment file service,
 * uploaded as an image, and its new path is set on the record. This method does not save the
 * record; it returns it with the field changed.
 */
package kd.hr.hspm.business.domain.attachment.service.impl;

import java.io.InputStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.hr.hspm.business.domain.attachment.service.IAAttachmentEmployeeRelationTableDomainService;
import kd.hr.hspm.business.domain.attachment.service.IAttachmentBatchImportDomainService;
import kd.hr.hspm.business.util.attachment.AttachmentFileUtil;
import kd.hr.hspm.business.util.attachment.AttachmentUtil;
import kd.hr.hspm.common.enums.attachment.AttachmentAddNewOnDuplicateEnum;

/**
 * @description: 附件批量上传人员照片提交域服务 - 实现类
 */
public class AttachmentBatchImportPictureDomainServiceImpl implements IAttachmentBatchImportDomainService {

	@Override
	public DynamicObject upload(DynamicObject dataEntity, DynamicObject entry) {
		// 遇重名新增附件
		String addNewOnDuplicate = dataEntity.getString("addnewonduplicate");
        // 附件字段编码
		DynamicObject attachmentType = entry.getDynamicObject("attachmenttype");
		String attachmentNumber = attachmentType.getString("attachmentnumber");
        // 附件字段
		DynamicObjectCollection attachmentFieldCollection = entry.getDynamicObjectCollection("empattachment");
        DynamicObject attachmentObj = attachmentFieldCollection.get(0);
        DynamicObject attObj = attachmentObj.getDynamicObject("fbasedataid");
		// 附件名称
		String attName = attObj.getString("name");
		// 附件链接
		String attUrl = attObj.getString("url");

		DynamicObject employeeAp = IAAttachmentEmployeeRelationTableDomainService.getInstance().queryAttachmentRelationalTable(dataEntity, entry);
		// 人员附表动态实体名称
		String entityNumber = employeeAp.getDataEntityType().getName();
		// 查询人员附表对应附件类型的字段（照片）
		String imagePath = employeeAp.getString(attachmentNumber);
		// 当前文件名称
		String fileName = AttachmentUtil.getLastParamStr(imagePath, "/");
		// 不允许重名附件，但已存在同名文件
        if(AttachmentAddNewOnDuplicateEnum.FALSE.getCode().equals(addNewOnDuplicate) && attName.equals(fileName)){
            // Only the single current photo is compared. When duplicates are allowed, the new
            // upload simply replaces the path held in the field.
            throw new KDBizException(String.format(ResManager.loadKDString("检测到重名附件:%s。", "AttachmentBatchImportPictureDomainServiceImpl_0", "hr-hspm-business"), attName));
        }

		// 读取附件文件流并上传为图片文件
		FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();
		// The file's content is fetched from the attachment store by its url and passed to the
		// image upload together with the original file name.
		InputStream inputStream = attachmentFileService.getInputStream(attUrl);
		String path = AttachmentFileUtil.uploadImageFile(entityNumber, inputStream, attName);

		// 将图片路径写入人员附表的附件字段
		employeeAp.set(attachmentNumber, path);

		return employeeAp;
	}
}
