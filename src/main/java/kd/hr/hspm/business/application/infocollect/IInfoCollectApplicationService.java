/*
 * Contract for the info-collection application service: loading collection data by filters and
 * saving or updating it. getInstance returns the InfoCollectApplicationServiceImpl instance
 * supplied by InstanceGenUtil.
 */
package kd.hr.hspm.business.application.infocollect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.application.infocollect.impl.InfoCollectApplicationServiceImpl;

/**
 * @description 信息采集应用服务接口
 */
public interface IInfoCollectApplicationService {

    /**
     * 获取信息采集应用服务
     * @return 信息采集应用服务
     */
    static IInfoCollectApplicationService getInstance() {
        // Callers go through this method rather than constructing the implementation directly.
        return (IInfoCollectApplicationService) InstanceGenUtil.getSingletonInstance(InfoCollectApplicationServiceImpl.class);
    }

    /**
     * 根据员工 ID 加载采集信息。
     *
     * @param qFilters 过滤条件
     * @return 动态对象
     */
    DynamicObject[] loadCollectByEmployeeId(QFilter[] qFilters);

    /**
     * 保存或更新采集信息动态对象数组。
     *
     * @param infoCollectDys 采集信息动态对象数组
     */
    void saveOrUpdateCollectDys(DynamicObject[] infoCollectDys);
}
