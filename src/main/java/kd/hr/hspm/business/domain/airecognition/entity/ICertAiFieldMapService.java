package kd.hr.hspm.business.domain.airecognition.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * name: ICertAiFieldMapService
 * description: 证件识别服务接口
 */
public interface ICertAiFieldMapService {

    /**
     * 根据识别类型查询mapping规则
     */
    Map<String, List<DynamicObject>> queryFieldMapByCertType();

}
