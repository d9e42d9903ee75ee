/*
 * Declares the process-data application service, with a query by selected fields and filters and a
 * save. getInstance hands back one shared ApprovalInfoApplicationServiceImpl through
 * InstanceGenUtil, so callers reach the implementation only through this interface.
 */
package kd.hr.hspm.business.approval;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hspm.business.approval.impl.ApprovalInfoApplicationServiceImpl;

/**
 * hspm-流程应用服务接口
 *
 */
public interface IApprovalInfoApplicationService {

    /**
     * 获取单例对象
     * @return 实例
     */
    static IApprovalInfoApplicationService getInstance() {
        return (IApprovalInfoApplicationService) InstanceGenUtil.getSingletonInstance(ApprovalInfoApplicationServiceImpl.class);
    }

    /**
     * 根据条件查询流程数据
     * @param selProperties 查询字段
     * @param qFilters 过滤条件
     * @return DynamicObject[] 流程数据
     */
    DynamicObject[] queryApprovalInfo(String selProperties, QFilter[] qFilters);

    /**
     * 流程保存
     * @param dynamicObjects 流程数据对象
     */
    void saveApprovalInfo(DynamicObject[] dynamicObjects);
}
