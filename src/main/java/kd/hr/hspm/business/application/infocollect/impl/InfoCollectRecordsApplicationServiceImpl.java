/*
 * Record queries for information collection, all delegated to the IInfoCollectRecordDomainService
 * singleton. Two overloads pass ids or ready-made filters through; the third builds one QFilter
 * from optional employee, collection and status sets.
 */
package kd.hr.hspm.business.application.infocollect.impl;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hspm.business.application.infocollect.IInfoCollectRecordApplicationService;
import kd.hr.hspm.business.domain.infocollect.service.IInfoCollectRecordDomainService;

/**
 * 信息收集流程实现
 */
public class InfoCollectRecordsApplicationServiceImpl implements IInfoCollectRecordApplicationService {

    @Override
    public DynamicObject[] queryInfoCollectRecordsByIds(String selectProperties, List<Long> ids) {

        // ids must not be null, since toArray is called on it directly; the Long values go on as
        // an Object array.
        return IInfoCollectRecordDomainService.getInstance().query(selectProperties, ids.toArray());
    }

    @Override
    public DynamicObject[] queryInfoCollectRecords(String selectProperties, QFilter[] qFilters) {

        return IInfoCollectRecordDomainService.getInstance().query(selectProperties, qFilters);
    }

    @Override
    public DynamicObject[] queryInfoCollectRecords(String selectProperties, Collection<Long> employeeIds, Collection<Long> infoCollectIds, Collection<String> collectStatus) {
        // Always-true seed condition, so the optional filters can be and-ed on; with all three
        // collections empty, nothing restricts the query.
        QFilter qFilter = new QFilter("1", "=", 1);
        // Each set is applied only when non-empty, e.g. employeeIds {1001} with null statuses
        // yields 1=1 and employee in (1001).
        if (HRCollUtil.isNotEmpty(employeeIds)) {
            QFilter filter = new QFilter("employee", "in", employeeIds);
            qFilter.and(filter);
        }
        if (HRCollUtil.isNotEmpty(infoCollectIds)) {
            QFilter filter = new QFilter("infocollect", "in", infoCollectIds);
            qFilter.and(filter);
        }
        if (HRCollUtil.isNotEmpty(collectStatus)) {
            QFilter filter = new QFilter("collectstatus", "in", collectStatus);
            qFilter.and(filter);
        }
        return IInfoCollectRecordDomainService.getInstance().query(selectProperties, new QFilter[]{qFilter});
    }
}
