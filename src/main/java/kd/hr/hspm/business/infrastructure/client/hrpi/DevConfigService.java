/*
 * Runs a single-row query against hrpi_devconfig and returns the QueryServiceHelper result.
 */
package kd.hr.hspm.business.infrastructure.client.hrpi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.InstanceGenUtil;

/**
 * hrpi_devconfig 实体查询服务
 */
public class DevConfigService {


    String entityNumber = "hrpi_devconfig";

    public static DevConfigService getInstance() {
        return InstanceGenUtil.getSingletonInstance(DevConfigService.class);
    }

    /**
     * The entity name comes from the instance field entityNumber; the selected fields and filters
     * are passed through unchanged.
     */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityNumber,
                selectFields,
                filters);
    }
}
