/*
 * Thin application-layer wrapper that hands collection-form loads and saves straight to the
 * IInfoCollectDomainService singleton, adding no checks of its own.
 */
package kd.hr.hspm.business.application.infocollect.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hspm.business.application.infocollect.IInfoCollectApplicationService;
import kd.hr.hspm.business.domain.infocollect.service.IInfoCollectDomainService;

/**
 * 信息收集主服务实现
 *
 */
public class InfoCollectApplicationServiceImpl implements IInfoCollectApplicationService {

    /**
     * 根据过滤条件加载收集单动态对象
     * @param qFilter qFilter
     * @return 收集单集合
     */
    @Override
    public DynamicObject[] loadCollectByEmployeeId(QFilter qFilter[]) {
        // The filters are forwarded unchanged, so despite the method name no employee condition is
        // added here; the caller must supply it in qFilter.
        return IInfoCollectDomainService.getInstance().loadDynamicObjectArray(qFilter);
    }

    /**
     * 保存收集单集合
     * @param collectDys collectDys
     */
    @Override
    public void saveOrUpdateCollectDys(DynamicObject[] collectDys) { IInfoCollectDomainService.getInstance().save(collectDys); }
}
