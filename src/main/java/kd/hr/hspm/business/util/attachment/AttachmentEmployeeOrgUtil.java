/*
 * Looks up each employee's current primary position-and-org relation from hrpi_empposorgrel, keyed
 * either by employee id or by employee number. Both public methods build the same filter and
 * differ only in the key field. selectEmpOrgOnlyOne then loads the admin org, employee, job and
 * position fields and keeps one record per key.
 */
package kd.hr.hspm.business.util.attachment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttachmentEmployeeOrgUtil {

    private static final HRBaseServiceHelper helper = HRBaseServiceHelper.create("hrpi_empposorgrel");

    /**
     * 按员工id查询员工当前主任职的岗位行政组织
     */
    public static Map<String, DynamicObject> batchSelectEmpOrg(List<Long> empIdList){
        // The filter keeps only primary relations on the primary assignment that are current, not
        // deleted and the latest in time sequence.
        QFilter qFilter = new QFilter("employee", "in", empIdList);
        qFilter.and("isprimary", "=", true);
        qFilter.and("employee.assignment.isprimary", "=", true);
        qFilter.and("iscurrentdata", "=", true);
        qFilter.and("isdeleted", "=", false);
        qFilter.and("ismaxtimeseqrecord", "=", true);

        return selectEmpOrgOnlyOne(qFilter, "employee.id");
    }

    public static Map<String, DynamicObject> batchSelectEmpOrg(Set<String>  empNumberSet){
        QFilter qFilter = new QFilter("employee.empnumber", "in", empNumberSet);
        qFilter.and("isprimary", "=", true);
        qFilter.and("employee.assignment.isprimary", "=", true);
        qFilter.and("iscurrentdata", "=", true);
        qFilter.and("isdeleted", "=", false);
        qFilter.and("ismaxtimeseqrecord", "=", true);

        return selectEmpOrgOnlyOne(qFilter, "employee.empnumber");
    }
    /**
     *  一个员工取一条数据
     */
    private static Map<String, DynamicObject> selectEmpOrgOnlyOne(QFilter qFilter, String groupByPropertyName){
        Map<String, DynamicObject> empMap = new HashMap<>(16);
        // 员工，岗位，行政组织
        String selectFields = String.join(",","adminorg", "employee", "id", "name", "job", "position");
        DynamicObject[] empData = helper.load(selectFields, qFilter.toArray());

        // 按 groupByPropertyName 分组
        Map<String, List<DynamicObject>> empDataGrpMap = Arrays.stream(empData).collect(
                Collectors.groupingBy(k -> k.getString(groupByPropertyName)));

        // When nothing matches, an empty map is returned.
        if (empDataGrpMap.isEmpty()) {
            return new HashMap<>(16);
        }

        for(Map.Entry<String, List<DynamicObject>> entry : empDataGrpMap.entrySet()){

            List<DynamicObject> dyList = entry.getValue();
            // List<DynamicObject> 只拿第一条数据
            DynamicObject firstDy = dyList != null && !dyList.isEmpty() ? dyList.get(0) : null;
            empMap.put(entry.getKey(), firstDy);
        }

        return empMap;
    }
}
