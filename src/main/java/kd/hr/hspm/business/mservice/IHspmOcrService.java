package kd.hr.hspm.business.mservice;

import kd.hr.hspm.common.entity.ocr.AlgoResultData;

/**
 * 人事档案OCR微服务：证件图片识别、人脸检测
 */
public interface IHspmOcrService {

    /**
     * 识别图片中的证件信息
     *
     * @param businessObject 业务对象
     * @param templateNumber 识别模板编码
     * @param url            图片地址
     * @return 识别结果
     */
    AlgoResultData distinguishOcrImage(String businessObject, String templateNumber, String url);

    /**
     * 检测图片中的人脸
     *
     * @param imageUrl 图片地址
     * @return 检测结果
     */
    AlgoResultData detectFaceImage(String imageUrl);
}
