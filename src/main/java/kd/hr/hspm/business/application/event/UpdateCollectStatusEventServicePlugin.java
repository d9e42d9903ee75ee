/*
 * Updates the status of employees inside in-progress info collection tasks from an event payload.
 * handleEvent parses the source as a list of maps, takes the "data" map of the first element and
 * passes it to doUpdateCollectStatus. That method sets the new collectstatus on the matching
 * target rows, and copies the approval bill details when the status is submitted or the message
 * flag is set. It saves the tasks, then completes the related to-do tasks in one batch.
 */
package kd.hr.hspm.business.application.event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hspm.business.application.infocollect.IInfoCollectApplicationService;
import kd.hr.hspm.business.util.CollectFileSupport;
import kd.hr.hspm.common.enums.CollectStatusEnum;

/**
 * description:  调整信息收集任务状态(依据审核单据状态更新)
 *  updateCollectStatusEvent
 */
public final class UpdateCollectStatusEventServicePlugin implements IEventServicePlugin {
    private static final Log LOG = LogFactory.getLog(UpdateCollectStatusEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        String source = kdBizEvent.getSource();
        try {
            LOG.info("UpdateCollectStatusEvent source data->{}", source);
            // The source must be a JSON array of objects, and elements after the first are
            // ignored.
            List<Map<String, Object>> parmaList = JSONUtils.cast(source, List.class);
            if (CollectionUtils.isEmpty(parmaList)) {
                LOG.info("UpdateCollectStatusEvent get data empty.");
                return null;
            }
            Map<String, Object> eventMap = parmaList.get(0);
            if (HRMapUtils.isEmpty(eventMap)) {
                LOG.info("UpdateCollectStatusEvent get data map empty.");
                return null;
            }

            //接收更新数据参数
            Map<String, Object> paramMap = (Map<String, Object>) eventMap.get("data");
            //更新任务表状态及相关单据
            doUpdateCollectStatus(paramMap);
        } catch (IOException exception) {
            LOG.error("UpdateCollectStatusEvent_covert_IOError", exception);
            // Parse failures are rewrapped as KDBizException, while any other exception is logged
            // and rethrown unchanged.
            throw new KDBizException("cast data error");
        } catch (Exception exception) {
            //异常外抛
            LOG.error("UpdateCollectStatusEvent_event_error", exception);
            throw exception;
        }
        return null;
    }

    /**
     * description: 映射参数值到对象中收集任务中
     *
     * @param paramMap 参数值
     */
    private void doUpdateCollectStatus(Map<String, Object> paramMap) {
        LOG.info("updateAuditBillStatusToCollectRecord_param{}", paramMap);
        // The employee key is required; without it nothing is changed.
        if (HRMapUtils.isEmpty(paramMap) || !paramMap.containsKey("employee")) {
            LOG.error("updateAuditBillStatusToCollectRecord_param_error->{}", paramMap);
            return;
        }

        //接收参数
        String billStatus = String.valueOf(paramMap.get("collectstatus"));
        // JSON gives small ids as Integer: read every id as a long, so that they match the rows' ids
        List<Long> employeeIds = ((List<Number>) paramMap.get("employee")).stream().map(Number::longValue).collect(Collectors.toList());

        //查询处于进行中的信息收集
        DynamicObject[] collectDyArr = CollectFileSupport.loadProcessCollectByEmployeeId(employeeIds);
        if (HRArrayUtils.isEmpty(collectDyArr)) {
            return;
        }

        //是否发送收集信息获取对应taskId并完成待办
        boolean sendCollMsg = paramMap.containsKey("sendcollectmessage")
                && "1".equals(paramMap.get("sendcollectmessage"));

        //收集状态更新
        Map<Long, Long> collectEmpAndTaskIdMap = new HashMap<>(collectDyArr.length);
        for (DynamicObject collectDy : collectDyArr) {
            DynamicObjectCollection collectEmployeeDys = collectDy.getDynamicObjectCollection("collecttargetentryentity");
            if (CollectionUtils.isEmpty(collectEmployeeDys)) {
                return;
            }
            for (DynamicObject collectEmployeeDy : collectEmployeeDys) {
                long collectEmployeeId = collectEmployeeDy.getLong("employee.id");
                // Rows of employees who are not in the payload are left untouched.
                if (!employeeIds.contains(collectEmployeeId)) {
                    continue;
                }
                //更新单据状态
                collectEmployeeDy.set("collectstatus", billStatus);
                //已提交或需发送收集消息时,记录审批单信息并收集待办任务id
                if (CollectStatusEnum.SUBMITTED.getCode().equals(billStatus) || sendCollMsg) {
                    collectEmployeeDy.set("infoapprovalno", paramMap.get("infoapprovalno"));
                    collectEmployeeDy.set("infoapprovalid", paramMap.get("infoapprovalid"));
                    // Keyed by the target row, so each collect task of an employee keeps its to-do
                    collectEmpAndTaskIdMap.put(collectEmployeeDy.getLong("id"), collectEmployeeDy.getLong("taskid"));
                }
            }
        }
        //保存更新后的信息收集任务
        IInfoCollectApplicationService.getInstance().saveOrUpdateCollectDys(collectDyArr);

        if (HRMapUtils.isEmpty(collectEmpAndTaskIdMap)) {
            return;
        }

        //<--------------完成待办任务--------------->
        CompleteOperationParam completeOperationParam = new CompleteOperationParam();
        completeOperationParam.setAuditMessage("processed");
        completeOperationParam.setDecOptionNumber("complete");
        // Tasks are completed in the name of the current request user, with the fixed decision
        // "complete".
        completeOperationParam.setOperaterId(RequestContext.get().getCurrUserId());
        completeOperationParam.setVariables(new HashMap<>(4));
        completeOperationParam.setTaskIds(new ArrayList<>(collectEmpAndTaskIdMap.values()));

        //触发待办完成,失败时记录日志
        BatchOperateResult batchOperateResult = MessageCenterServiceHelper.completeBizTask(completeOperationParam);
        // A null result is treated as success, and failures are only logged; they do not undo the
        // statuses already saved.
        if (batchOperateResult != null && !batchOperateResult.isSuccess()) {
            List<OperateResult> operateResults = batchOperateResult.getOperateResults();
            LOG.error("completeBizTask_error->{}-->{}", batchOperateResult.getValidateMsg(), operateResults);
        }
    }
}
