/*
 * Wraps the message center for information collection. createTodoTask submits the task entity that
 * a TaskParamDTO already built, and sendMessage unpacks the MessageInfo held by each
 * MessageInfoDTO and sends them in one batch. deleteTask removes tasks by id, and
 * getMessageTemplateLocale turns a message template's text into a map. Each remote call logs its
 * input and result.
 */
package kd.hr.hspm.business.infrastructure.client.workflow;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.MessageUtils;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.infrastructure.client.workflow.dto.MessageInfoDTO;
import kd.hr.hspm.business.infrastructure.client.workflow.dto.TaskParamDTO;

/**
 * 消息中心处理服务
 *
 */
public class InfoCollectMessageServiceHelper {

    private static final Log LOG = LogFactory.getLog(InfoCollectMessageServiceHelper.class);

    /**
     * 创建消息中心待办任务的方法，返回 Task对象
     */
    public static TaskInfo createTodoTask(TaskParamDTO taskParamDTO) {
        LOG.info("createBizTask param:{}", taskParamDTO);
        // The task entity was assembled in the TaskParamDTO constructor, so nothing is built here;
        // the returned task id is only logged.
        TaskInfo bizTask = MessageCenterServiceHelper.createBizTask(taskParamDTO.getTaskEntityInfo());
        LOG.info("createBizTask result:{}", bizTask.getId());
        return bizTask;
    }

    /**
     * 发消息
     */
    public static void sendMessage(List<MessageInfoDTO> messageInfoDTOList) {
        // Each DTO already holds a MessageInfo built when the DTO was constructed, so its sender
        // and send time were fixed then, not here.
        List<MessageInfo> messageInfoList = messageInfoDTOList.stream().map(MessageInfoDTO::getMessageInfo).collect(Collectors.toList());
        LOG.info("sendMessage param:{}", messageInfoList);
        Map<String, Object> map = MessageCenterServiceHelper.batchSendMessages(messageInfoList);
        LOG.info("sendMessage result:{}", map);
    }

    /**
     * 删除任务
     */
    public static void deleteTask(List<Long> taskIds) {
        LOG.info(" delete taskIds param:{}", taskIds);
        Map<String, Object> result = MessageCenterServiceHelper.batchDeleteTasks(taskIds);
        LOG.info("delete taskIds result:{}", result);
    }

    /**
     * 消息中心获取指定编码的消息模板
     */
    public static Map<String, Object> getMessageTemplateLocale(String messageTemplateCode) {
        List<ILocaleString> messageTemplateLocale = MessageUtils.getMessageTemplateLocale(messageTemplateCode, null,
                null, null, null);
        // When no template text is found, an empty map is returned.
        if (HRCollUtil.isEmpty(messageTemplateLocale)) {
            return new HashMap<>();
        }
        // Only the first locale value is used, and it is parsed as JSON into a map; for example
        // the text {"title":"x"} becomes a map with the key title.
        String noticeContent = messageTemplateLocale.get(0).getLocaleValue();
        if (HRStringUtils.isNotEmpty(noticeContent)) {
            try {
                return (Map) HRJSONUtils.cast(noticeContent, Map.class);
            } catch (IOException e) {
                // A parse failure is logged together with the raw text and yields an empty map, so
                // the exception does not reach the caller.
                LOG.error("parse noticeContent exception,noticeContent:{}", noticeContent, e);
                return new HashMap<>();
            }
        } else {
            return new HashMap<>();
        }
    }
}
