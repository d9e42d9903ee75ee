/*
 * For each employee position-organization relation row, finds the job-relation record whose date
 * range covers that row's end date. It uses two batch queries and then matches in memory, instead
 * of querying once per row. Every early exit logs with the callerName prefix and returns a new
 * empty map. A row that cannot be matched is simply absent from the result, so callers must handle
 * missing keys.
 */
package kd.hr.hspm.business.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpJobRelDomainService;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpPosOrgRelDomainService;

/**
 * 任职经历数据公共查询工具类
 * <p>
 * 提供根据员工任职关系行ID查询对应任职经历的通用方法。
 * 查询流程：rowId → hrpi_empposorgrel → 获取 enddate → 按 assignment + orgrelseq + 日期区间 → 精准匹配 hrpi_empjobrel
 * </p>
 */
public final class EmpJobRelQueryUtil {

    private static final Log LOGGER = LogFactory.getLog(EmpJobRelQueryUtil.class);

    private EmpJobRelQueryUtil() {
    }
    /**
     * empJobRelSelect must include assignment.id, orgrelseq, startdate and enddate, because
     * grouping and date matching read them. callerName is used only in log messages.
     */
    public static Map<Long, DynamicObject> buildRowIdToJobRelMap(
            Collection<DynamicObject> rows, String empJobRelSelect, String callerName) {

        // 防御性判断
        if (rows == null || rows.isEmpty()) {
            LOGGER.info("{} buildRowIdToJobRelMap skip: rows is empty", callerName);
            return new HashMap<>(0);
        }

        // 提取 rowIds
        Collection<Long> rowIds = rows.stream().map(dy -> dy.getLong("id")).filter(id -> id != 0L).collect(Collectors.toList());

        if (rowIds.isEmpty()) {
            LOGGER.info("{} buildRowIdToJobRelMap skip: no valid rowIds", callerName);
            return new HashMap<>(0);
        }

        LOGGER.info("{} buildRowIdToJobRelMap start: rowCount={}", callerName, rowIds.size());

        // ========== 第一步：根据 rowIds 批量查询 hrpi_empposorgrel 获取 seq、endDate 等信息 ==========
        DynamicObject[] empPosOrgRels = IEmpPosOrgRelDomainService.getInstance().queryEmpPosOrgRels(rowIds);
        if (empPosOrgRels == null || empPosOrgRels.length == 0) {
            LOGGER.info("{} buildRowIdToJobRelMap skip: no empPosOrgRel found for rowIds={}", callerName, rowIds);
            return new HashMap<>(0);
        }
        LOGGER.info("{} buildRowIdToJobRelMap queried empPosOrgRel count={}", callerName, empPosOrgRels.length);

        // 构建 rowId → empPosOrgRel 映射
        Map<Long, DynamicObject> empPosOrgRelById = Arrays.stream(empPosOrgRels)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v1));

        // 提取所有 seq 和 assignmentId
        Set<Integer> seqSet = Arrays.stream(empPosOrgRels).map(dy -> dy.getInt("orgrelseq")).collect(Collectors.toSet());
        Set<Long> assignmentIdSet = Arrays.stream(empPosOrgRels)
                .map(dy -> dy.getLong("assignment.id")).filter(aid -> aid != 0L).collect(Collectors.toSet());

        if (seqSet.isEmpty() || assignmentIdSet.isEmpty()) {
            LOGGER.info("{} buildRowIdToJobRelMap skip: seqSet or assignmentIdSet is empty", callerName);
            return new HashMap<>(0);
        }

        // ========== 第二步：批量查询 hrpi_empjobrel ==========
        DynamicObject[] allJobRels = IEmpJobRelDomainService.getInstance().query(
                empJobRelSelect,
                new QFilter[]{
                        new QFilter("orgrelseq", "in", seqSet),
                        new QFilter("assignment", "in", assignmentIdSet),
                });
        if (allJobRels == null || allJobRels.length == 0) {
            LOGGER.info("{} buildRowIdToJobRelMap skip: no jobRel found", callerName);
            return new HashMap<>(0);
        }
        LOGGER.info("{} buildRowIdToJobRelMap queried jobRel count={}", callerName, allJobRels.length);

        // 按 "assignment_id + orgrelseq" 分组 → List<jobRel>（可能多条）
        Map<String, List<DynamicObject>> jobRelByAssignmentSeq = Arrays.stream(allJobRels)
            .collect(Collectors.groupingBy(dy -> dy.getLong("assignment.id") + "_" + dy.getInt("orgrelseq")));

        // ========== 第三步：遍历 rows，逐行匹配 hrpi_empjobrel ==========
        Map<Long, DynamicObject> result = new HashMap<>(rows.size());
        for (DynamicObject row : rows) {
            long rowId = row.getLong("id");

            // 根据 rowId 从第一步查到的 empPosOrgRels 中获取对应的 endDate
            DynamicObject empPosOrgRel = empPosOrgRelById.get(rowId);
            if (empPosOrgRel == null) {
                continue;
            }

            Date endDate = empPosOrgRel.getDate("enddate");
            int orgRelSeq = empPosOrgRel.getInt("orgrelseq");
            long assignmentId = empPosOrgRel.getLong("assignment.id");

            // A relation still open-ended, with a null end date, has nothing to compare against
            // and is skipped.
            if (endDate == null) {
                LOGGER.info("{} buildRowIdToJobRelMap skip row: rowId={}, endDate is null", callerName, rowId);
                continue;
            }

            // 从 hrpi_empjobrel 中找对应的 startDate <= endDate <= enddate 的记录
            String key = assignmentId + "_" + orgRelSeq;
            List<DynamicObject> jobRelList = jobRelByAssignmentSeq.get(key);
            if (jobRelList == null || jobRelList.isEmpty()) {
                LOGGER.info("{} buildRowIdToJobRelMap skip row: rowId={}, no jobRel for key={}", 
                    callerName, rowId, key);
                continue;
            }
            
            // 遍历 jobRel 列表，找到 startDate <= endDate <= enddate 的记录
            DynamicObject matched = jobRelList.stream()
                .filter(jr -> {
                    Date jrStart = jr.getDate("startdate");
                    Date jrEnd = jr.getDate("enddate");
                    return jrStart != null && jrEnd != null 
                        && !endDate.before(jrStart) && !endDate.after(jrEnd);
                })
                .findFirst()
                .orElse(null);
            
            if (matched != null) {
                result.put(rowId, matched);
            } else {
                LOGGER.info("{} buildRowIdToJobRelMap skip row: rowId={}, no jobRel matched by endDate={} for key={}",
                    callerName, rowId, endDate, key);
            }
        }

        LOGGER.info("{} buildRowIdToJobRelMap done: matchedCount={}", callerName, result.size());
        return result;
    }
}
