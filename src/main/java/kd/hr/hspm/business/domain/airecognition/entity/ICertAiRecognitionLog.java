package kd.hr.hspm.business.domain.airecognition.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * name: ICertAiRecognitionLog
 * description: 证件识别日志服务接口类
 */
public interface ICertAiRecognitionLog {

    /**
     * 保存识别日志
     * @param dataId                    单据的主键id
     * @param aiLogCache                识别缓存
     */
    void saveAiCertLog(Long dataId, String aiLogCache);

    /**
     * 删除识别日志
     * @param dataId                    单据的主键id
     */
    void deleteAiCertLog(Long dataId);

    /**
     * 保存识别日志
     * @param dataId                    单据的主键id
     * @param aiResultList              识别数据结果
     */
     List<DynamicObject> saveAiCertLog(Long dataId, List<Map<String,Object>> aiResultList);
    /**
     * 查询识别日志
     */
    DynamicObject[] queryAiCertLogByDataId(Long dataId);

    /**
     * 查询识别日志
     */
    DynamicObject[] queryAiCertLogByDataId(List<Long> dataIdList);

    /**
     * 删除识别日志
     */
    void deleteAiCertLogByUid(List<String> uidList);
}
