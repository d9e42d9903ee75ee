/*
 * Groups the attachments under one attachment key of one changed entity: the field type, the
 * standard attachment type, audit users and times, and a list of AttachmentDetail entries for the
 * files. The static helper fills all scalar properties of an existing instance in one call but
 * leaves the detail list alone. Callers therefore build the instance, call the helper, and then
 * set the list.
 */
package kd.hr.hspm.common.entity.attachment;

import java.util.Date;
import java.util.List;

/**
 * 一个实体的一个附件标识下的附件信息
 */
public class AttachmentInfo {

    /**
     * 变动实体编码
     */
    private String changeEntity;

    /**
     * 附件标识
     */
    private String attachKey;

    /**
     * 附件字段类型：attPanel、attField、picture
     */
    private String attachType;

    /**
     * 标准附件类型id
     */
    private long stdAttachTypeId;

    /**
     * Creator and updater are primitive longs, so an unset value reads as 0, not null.
     */
    private long creator;

    private long updater;

    private Date createTime;

    private Date updateTime;

    /**
     * Null until setAttachmentDetail runs, because setAttachmentInfo does not touch it.
     */
    private List<AttachmentDetail> attachmentDetail;

    /**
     * 填充附件信息
     */
    public static void setAttachmentInfo(String entity, String attachKey, long stdAttachTypeId, long creator, long updater,
                                         Date createTime, Date updateTime, AttachmentInfo attachmentInfo, String attachFieldType) {
        // Writes onto the instance passed in instead of returning a new one. The field type comes
        // last in the parameters, after the instance, so check argument positions when calling.
        attachmentInfo.setChangeEntity(entity);
        attachmentInfo.setAttachKey(attachKey);
        attachmentInfo.setStdAttachTypeId(stdAttachTypeId);
        attachmentInfo.setCreator(creator);
        attachmentInfo.setUpdater(updater);
        attachmentInfo.setCreateTime(createTime);
        attachmentInfo.setUpdateTime(updateTime);
        attachmentInfo.setAttachType(attachFieldType);
    }

    public String getChangeEntity() {
        return changeEntity;
    }

    public void setChangeEntity(String changeEntity) {
        this.changeEntity = changeEntity;
    }

    public String getAttachKey() {
        return attachKey;
    }

    public void setAttachKey(String attachKey) {
        this.attachKey = attachKey;
    }

    public String getAttachType() {
        return attachType;
    }

    public void setAttachType(String attachType) {
        this.attachType = attachType;
    }

    public long getStdAttachTypeId() {
        return stdAttachTypeId;
    }

    public void setStdAttachTypeId(long stdAttachTypeId) {
        this.stdAttachTypeId = stdAttachTypeId;
    }

    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public long getUpdater() {
        return updater;
    }

    public void setUpdater(long updater) {
        this.updater = updater;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public List<AttachmentDetail> getAttachmentDetail() {
        return attachmentDetail;
    }

    /**
     * Keeps the list reference as given.
     */
    public void setAttachmentDetail(List<AttachmentDetail> attachmentDetail) {
        this.attachmentDetail = attachmentDetail;
    }
}
