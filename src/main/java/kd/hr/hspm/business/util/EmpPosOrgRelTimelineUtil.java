/*
 * Works out which employee position-organization relation rows would be saved or removed if
 * dataEntity were written onto its timeline. A record belongs to a timeline when its assignment,
 * isprimary and orgrelseq all match. That timeline must run continuously with no overlaps. The two
 * checks both compute the affected rows with same-day changes allowed and then inspect the result.
 */
package kd.hr.hspm.business.util;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.constants.timeline.TimelineModelTypeEnum;
import kd.hrmp.hrpi.business.infrastructure.timeline.EmpPosOrgRelNoIntervalNoOverlapHandler;
import kd.hrmp.hrpi.business.infrastructure.timeline.IEmpPosOrgRelTimelineHandler;
import kd.hrmp.hrpi.business.infrastructure.timeline.dao.TimelineEntityConf;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelOpAffectRows;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelTimelineDataGroup;
import kd.hrmp.hrpi.business.infrastructure.timeline.util.EmpPosOrgRelTimeLineServiceUtil;

/**
 * @Description 人员任职关系实体工具类
 */
public class EmpPosOrgRelTimelineUtil {
    /**
     * 计算人员任职关系修改所影响的行
     */
    public static EmpPosOrgRelOpAffectRows getModifyAffectRows(DynamicObject dataEntity, boolean allowChangeInSameDay) {
        TimelineEntityConf entityConfig = new TimelineEntityConf();//无中断无交叉：员工，任职经历类型，顺序号
        Set<String> logicSet = new HashSet<>(3);
        // The logic key decides which rows share one timeline. Rows that differ in any of these
        // three fields never affect each other.
        Collections.addAll(logicSet, "assignment", "isprimary", "orgrelseq");
        entityConfig.setLogicKey(logicSet);
        entityConfig.setModelTypeEnum(TimelineModelTypeEnum.NOINTERRUPTION_NOOVERLAP);
        entityConfig.setCover(true);//覆盖写
        entityConfig.setStartDateLimit(true);//生效日期长度限制
        // The entity number comes from dataEntity's own type, so the handler and the grouping both
        // work on that entity.
        String entityNumber = dataEntity.getDataEntityType().getName();
        IEmpPosOrgRelTimelineHandler timelineHandler = new EmpPosOrgRelNoIntervalNoOverlapHandler(entityNumber, entityConfig,allowChangeInSameDay,false);
        // Builds groups from a one-element list, so only dataEntity's own timeline is evaluated.
        List<EmpPosOrgRelTimelineDataGroup> timelineDataGroups = EmpPosOrgRelTimeLineServiceUtil.buildTimeLineDataGroups(entityNumber, entityConfig.getLogicKey(),
                Lists.newArrayList(dataEntity));
        return timelineHandler.modifyAffectRows(timelineDataGroups);
    }

    /**
     * 是否存在同一天的时间轴操作
     */
    public static boolean existSameDay(DynamicObject dataEntity) {
        EmpPosOrgRelOpAffectRows empPosOrgRelOpAffectRows = getModifyAffectRows(dataEntity, true);
        DynamicObjectCollection saveList = empPosOrgRelOpAffectRows.getSaveList();
        // True when any row to be saved starts on the same calendar day as dataEntity's start
        // date.
        return saveList.stream().anyMatch(dy -> kd.hrmp.hrpi.business.infrastructure.utils.DateUtil.isSameDay(dy.getDate("startdate"), dataEntity.getDate("startdate")));
    }

    /**
     * 判断是否存在变动
     */
    public static boolean isAffected(DynamicObject dataEntity) {
        EmpPosOrgRelOpAffectRows empPosOrgRelOpAffectRows = getModifyAffectRows(dataEntity, true);
        // Any row to save or remove counts as a change. An empty result on both lists means
        // writing dataEntity leaves the timeline unchanged.
        return empPosOrgRelOpAffectRows.getSaveList().size() > 0 || empPosOrgRelOpAffectRows.getRemoveList().size() > 0;
    }
}
