/*
 * Holds the fields of a message-center message and builds its MessageInfo once, in the
 * constructor. getMessageInfo then returns that same object, so it reflects the values as they
 * stood at construction, including the sender and the send time.
 */
package kd.hr.hspm.business.infrastructure.client.workflow.dto;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageInfoDTO {

    /**
     * 消息接收人：用户id
     */
    private List<Long> userIds;
    /**
     * 消息标题
     */
    private ILocaleString messageTitle;
    /**
     * 消息内容
     */
    private ILocaleString messageContent;
    /**
     * 消息模板编码
     */
    private String templateNumber;

    /**
     * 业务数据主键(关联控件)
     */
    private Long bizDataId;

    /**
     * 单据实体ID
     */
    private String entityNumber;

    /**
     * 发送消息tag
     */
    private ILocaleString tag;

    /**
     * 移动端业务实体ID
     */
    private String mobEntityNumber;

    /**
     * Derived from the other fields by buildMessageInfo; the class has no setters, so it cannot
     * drift from them.
     */
    private MessageInfo messageInfo;

    public MessageInfoDTO(List<Long> userIds, ILocaleString messageTitle, ILocaleString messageContent,
                          String templateNumber, Long bizDataId, String entityNumber, String  mobEntityNumber, ILocaleString tag) {
        this.userIds = userIds;
        this.messageTitle = messageTitle;
        this.messageContent = messageContent;
        this.templateNumber = templateNumber;
        this.bizDataId = bizDataId;
        this.entityNumber = entityNumber;
        this.tag = tag;
        this.mobEntityNumber = mobEntityNumber;
        // Must run last, after every field is assigned, because buildMessageInfo reads them all;
        // calling it earlier would copy nulls into the message.
        this.messageInfo = buildMessageInfo();
    }

    private MessageInfo buildMessageInfo() {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setType("message");
        // PC消息跳转地址
        String domainContextUrl = UrlService.getDomainContextUrl();
        // Both links start from the domain context URL. For example, entityNumber abc gives
        // <domain>?formId=abc on PC, and mobEntityNumber abc_mob gives
        // <domain>/mobile.html?form=abc_mob on mobile.
        String pcUrl = domainContextUrl + "?formId=" + entityNumber;
        messageInfo.setContentUrl(pcUrl);
        // 手机消息跳转地址
        String mobUrl = domainContextUrl+"/mobile.html?form="+mobEntityNumber;
        messageInfo.setMobContentUrl(mobUrl);
        // The sender set next is read from the request context, so it is whichever user is current
        // on the thread that constructs the DTO.
        messageInfo.setUserIds(userIds);
        // 发送人ID
        messageInfo.setSenderId(RequestContext.get().getCurrUserId());
        // 消息发送时间
        messageInfo.setSendTime(new Date(System.currentTimeMillis()));
        // 消息分类
        messageInfo.setPubaccNumber("flowassist");
        messageInfo.setTemplateNumber(templateNumber);
        messageInfo.setEntityNumber(entityNumber);
        messageInfo.setBizDataId(bizDataId);
        messageInfo.setMessageTitle(messageTitle);
        messageInfo.setMessageContent(messageContent);
        messageInfo.setMessageTag(tag);
        return messageInfo;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }


}
