/*
 * Holds the inputs of an information collection to-do task and, in the constructor, turns them
 * into the TaskEntityInfo that the message center receives. The bill's entity type name drives the
 * PC page, mobile page, bill type and business type. The bill's billno and id give the bill number
 * and business key, and the user ids become participants. The entity is built once, so
 * getTaskEntityInfo reflects construction time.
 */
package kd.hr.hspm.business.infrastructure.client.workflow.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.engine.msg.info.ParticipantInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BizType;

/**
 * 待办任务参数
 */
public class TaskParamDTO {
    /**
     * 单据
     */
    private DynamicObject bill;

    /**
     * 人员id
     */
    private Set<Long> userIds;

    /**
     * 标题
     */
    private ILocaleString subject;

    /**
     * 标注
     */
    private ILocaleString name;

    /**
     * 待办任务实体信息
     */
    private TaskEntityInfo taskEntityInfo;

    public TaskParamDTO(DynamicObject bill, Set<Long> userIds, ILocaleString subject, ILocaleString name) {
        this.bill = bill;
        this.userIds = userIds;
        this.subject = subject;
        this.name = name;
        // Runs last because buildTaskEntityInfo reads bill, userIds and subject; bill and userIds
        // must be non-null, or building throws a NullPointerException.
        this.taskEntityInfo = buildTaskEntityInfo();
    }

    public TaskEntityInfo getTaskEntityInfo() {
        return taskEntityInfo;
    }

    public DynamicObject getBill() {
        return bill;
    }

    public Set<Long> getUserIds() {
        return userIds;
    }

    public ILocaleString getSubject() {
        return subject;
    }

    public ILocaleString getName() {
        return name;
    }

    private TaskEntityInfo buildTaskEntityInfo() {
        TaskEntityInfo taskEntityInfo = new TaskEntityInfo();
        String entityName = bill.getDataEntityType().getName();
        taskEntityInfo.setNumber("hspm_infocollectmodel");
        taskEntityInfo.setSubject(this.subject);
        // 结束类型，取值范围：[first, all], 其中，first代表一个参与者处理后任务便完成，all代表所有参与者处理后任务才完成。
        taskEntityInfo.setEndType("all");
        // 任务发起人ID 当前人
        taskEntityInfo.setStarterId(RequestContext.get().getCurrUserId());
        // 源单编号
        taskEntityInfo.setBillNo(this.bill.getString("billno"));

        /**消息接收人：员工pk，就是bos_user的pk*/
        List<ParticipantInfo> participantInfos = new ArrayList<>();
        // One participant is added per user id; an empty set gives a task with no participants.
        userIds.forEach(userId -> participantInfos.add(new ParticipantInfo(userId)));
        taskEntityInfo.setParticipantInfos(participantInfos);
        // 任务来源
        taskEntityInfo.setSource("hspm");
        taskEntityInfo.setSourceName(ResManager.getLocaleString("信息采集", "TaskParamDTO_0", "hr-hspm-business"));
        // For example, a bill of entity type abc opens abc on PC and abc_mob on mobile.
        String mobEntityName  = entityName + "_mob";
        taskEntityInfo.setEntityNumber(entityName);

        // 跳转PC页面
        taskEntityInfo.setBusinessKey(this.bill.getString("id"));
        // Bill type and processing page both use the entity type name, while the business key set
        // above is the bill's id read as a string.
        taskEntityInfo.setBillType(entityName);
        taskEntityInfo.setProcessingPage(entityName);
        // 跳转移动页面
        taskEntityInfo.setProcessingMobilePage(mobEntityName);

        //业务类型
        BizType bizType = new BizType();
        //名称
        bizType.setName(ResManager.getLocaleString("信息采集", "TaskParamDTO_0", "hr-hspm-business"));
        // 编码
        bizType.setNumber(entityName);
        //设置业务类型
        taskEntityInfo.setBizType(bizType);
        return taskEntityInfo;
    }

    @Override
    public String toString() {
        // Only userIds and subject are printed, and this is what createTodoTask logs; the bill and
        // the built task entity are left out.
        return "TaskParamDTO{" +
                "userIds=" + userIds +
                ", subject=" + subject +
                '}';
    }
}
