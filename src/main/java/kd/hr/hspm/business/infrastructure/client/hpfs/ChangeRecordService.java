/*
 * Loads change records from the hpfs_chgrecord entity. The caller picks the selected fields and
 * the one field that is matched with an IN condition against a collection of values.
 */
package kd.hr.hspm.business.infrastructure.client.hpfs;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.InstanceGenUtil;

public class ChangeRecordService {


    /**
     * 变动记录表
     */
    private static final String CHG_RECORD_ENTITY_ID = "hpfs_chgrecord";

    public static ChangeRecordService getInstance() {
        return InstanceGenUtil.getSingletonInstance(ChangeRecordService.class);
    }

    /**
     * 根据查询字段查询变动记录
     * @param selectFields select后面的字段
     * @param filterValues filterField字段right的值
     * @param filterField filterField字段
     */
    public DynamicObject[] loadEntityData(String selectFields, Collection<?> filterValues, String filterField) {
        // A new helper is built on every call, so no state is kept between calls.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(CHG_RECORD_ENTITY_ID);
        // For example, filterField id with values [1, 2] selects the records whose id is 1 or 2.
        QFilter filter = new QFilter(filterField, QCP.in, filterValues);
        return helper.load(selectFields, filter.toArray());
    }
}
