/* Stand-in of the platform for running here: the message centre; to-dos are rows of standin_todo, sent messages rows of standin_message. */
package kd.bos.servicehelper.workflow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ParticipantInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import standin.Store;

public final class MessageCenterServiceHelper {

    private static final String TODO = "standin_todo";

    private MessageCenterServiceHelper() {
    }

    private static String text(Object localeText) {
        return localeText == null ? null : localeText.toString();
    }

    public static TaskInfo createBizTask(TaskEntityInfo task) {
        DynamicObject todo = BusinessDataServiceHelper.newDynamicObject(TODO);
        todo.set("number", task.getNumber());
        todo.set("subject", text(task.getSubject()));
        todo.set("billno", task.getBillNo());
        todo.set("businesskey", task.getBusinessKey());
        todo.set("entitynumber", task.getEntityNumber());
        todo.set("processingpage", task.getProcessingPage());
        todo.set("processingmobilepage", task.getProcessingMobilePage());
        todo.set("participants", task.getParticipantInfos().stream().map(p -> String.valueOf(p.getUserId())).collect(Collectors.joining(",")));
        todo.set("state", "open");
        Store.save(todo);
        return new TaskInfo((Long) todo.getPkValue());
    }

    public static BatchOperateResult completeBizTask(CompleteOperationParam param) {
        BatchOperateResult result = new BatchOperateResult();
        for (Long taskId : param.getTaskIds()) {
            DynamicObject todo = Store.find(TODO, taskId);
            if (todo != null) {
                DynamicObject completed = Store.copy(todo);
                completed.set("state", param.getDecOptionNumber());
                completed.set("operator", param.getOperaterId());
                Store.save(completed);
            }
            result.getOperateResults().add(new OperateResult(taskId, todo != null));
        }
        return result;
    }

    /**
     * Each message is only recorded as a row, not delivered as the platform's message centre does;
     * sendTime, pubaccNumber, entityNumber and bizDataId are not kept, and success is always
     * reported.
     */
    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        for (MessageInfo message : messages) {
            DynamicObject sent = BusinessDataServiceHelper.newDynamicObject("standin_message");
            sent.set("title", text(message.getMessageTitle()));
            sent.set("content", text(message.getMessageContent()));
            sent.set("tag", text(message.getMessageTag()));
            sent.set("userids", message.getUserIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
            sent.set("senderid", message.getSenderId());
            sent.set("templatenumber", message.getTemplateNumber());
            sent.set("contenturl", message.getContentUrl());
            sent.set("mobcontenturl", message.getMobContentUrl());
            sent.set("type", message.getType());
            Store.save(sent);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        return result;
    }

    /**
     * Success is reported even for ids that have no to-do row.
     */
    public static Map<String, Object> batchDeleteTasks(List<Long> taskIds) {
        taskIds.forEach(taskId -> Store.delete(TODO, taskId));
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        return result;
    }
}
