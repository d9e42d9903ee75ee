package kd.hr.hspm.business.domain.airecognition.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.hr.hspm.common.enums.CertAiRecognitionTypeEnum;

/**
 * @Description 证件AI识别领域服务接口
 */
public interface ICetAiRecognitionDomainService {

    /**
     * 通过照片进行证件AI识别
     * @param url
     * @param view
     * @param recognitionTypeEnum 识别类型
     */
    void aiRecognitionByImage(String url, IFormView view, CertAiRecognitionTypeEnum recognitionTypeEnum);

    /**
     * 通过附件进行证件AI识别
     * @param attachments
     * @param view
     * @param recognitionTypeEnum
     * @param attachmentField
     */
    void aiRecognitionByAttachmentFlex(Object[] attachments, IFormView view, CertAiRecognitionTypeEnum recognitionTypeEnum, String attachmentField);

    /**
     * 通过单据体附件字段进行证件AI识别
     * @param attachmentObjs
     * @param paramList
     * @param view
     * @param row
     */
    void aiRecognitionByAttachmentField(DynamicObjectCollection attachmentObjs, List<DynamicObjectCollection> paramList, IFormView view, int row);

    /**
     * 通过单据头附件字段进行证件AI识别
     * @param attachmentObjs
     * @param view
     */
    void aiRecognitionByAttachmentField(DynamicObjectCollection attachmentObjs, IFormView view);

    /**
     * 根据数据id显示审核提示tip
     * @param dataId
     * @param view
     */
    void showAiTipByDataId(Long dataId, IFormView view);

    /**
     * 通过ai识别证件的表单进行ai审核
     * @param view
     * @param dataId
     * @param dataEntitys
     */
    void aiAudit(IFormView view, Long dataId, List<DynamicObject> dataEntitys);
}
