/*
 * Reads hrpi_employee records and maps each employee id to its assignment reference.
 * getEmpAssignmentByEmpId builds an id IN filter and loads only the id and assignment fields
 * through loadEntityData. It then folds the rows into a map. Every empty or failing path returns
 * an empty map rather than null.
 */
package kd.hr.hspm.business.infrastructure.client.hrpi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.InstanceGenUtil;

public class AttachmentEmployeeService {

    private static final Log logger = LogFactory.getLog(AttachmentEmployeeService.class);
    HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");

    /**
     * Used by getEmpAssignmentByEmpId; inside loadEntityData the parameter with the same name
     * shadows it.
     */
    private static final String selectFields = String.join(",", "id", "assignment");

    public static AttachmentEmployeeService getInstance() {
        return InstanceGenUtil.getSingletonInstance(AttachmentEmployeeService.class);
    }

    public DynamicObject[] loadEntityData(String selectFields, QFilter filter) {
        return helper.load(selectFields, filter.toArray());
    }


    public Map<Long, DynamicObject> getEmpAssignmentByEmpId(Set<Long> empIdSet) {
        try {
            // 如果所有员工都没有，直接返回
            if (empIdSet == null || empIdSet.isEmpty()) {
                return new HashMap<>(16);
            }

            QFilter qFilter = new QFilter("id", QCP.in, empIdSet);
            DynamicObject[] data = loadEntityData(selectFields, qFilter);
            if (data == null || data.length == 0) {
                return new HashMap<>(16);
            }

            // If two rows share an id, the first is kept, so toMap does not throw on the duplicate
            // key; an employee without an assignment is left out, as toMap takes no null value.
            return Arrays.stream(data).filter(v -> v.getDynamicObject("assignment") != null).collect(Collectors.toMap(k -> k.getLong("id"),
                    v -> v.getDynamicObject("assignment"), (v1, v2) -> v1));

        } catch (Exception e) {
            // Any exception from the filter, the load or the mapping is logged and becomes an
            // empty map.
            logger.error("获取员工组织分配失败", e);
            return new HashMap<>(16);
        }
    }

}
