/*
 * Mutable holder for one stored attachment's id, URL and display name, kept in an AttachmentInfo's
 * detail list. Every property is an object type and stays null until its setter runs.
 */
package kd.hr.hspm.common.entity.attachment;

/**
 * 附件明细：附件id、附件地址、附件名称
 */
public class AttachmentDetail {

    private Long attachmentId;

    private String attachmentUrl;

    private String attachmentName;

    public Long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }
}
