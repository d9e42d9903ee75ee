/*
 * Carries one attachment through a zip export: the employee and attachment type it belongs to, the
 * text watermark settings, the source URLs, an open input stream for its content, and the path and
 * file name it gets in the output. Every property is mutable and starts null. The object only
 * holds the stream and never opens or closes it, so closing stays with the code that sets or reads
 * it.
 */
package kd.hr.hspm.common.entity.attachment;

import java.io.InputStream;

/**
 * 导出到压缩包的一个附件：员工、附件类型、水印配置、文件流及压缩包内的文件
 */
public class AttachmentZipInfo {

    private Long employeeId;

    private Long attachTypeId;

    /**
     * Held beside config as plain text; nothing in the class checks that the two agree.
     */
    private String textType;

    /**
     * May stay null, since setConfig is the only way it is set.
     */
    private AttachmentWatermarkTxtConfig config;

    private String attachTypeName;

    private String employeeNumber;

    private String employeeName;

    private String attachmentUrl;

    /**
     * A second URL field kept apart from attachmentUrl, each with its own setter.
     */
    private String realPathUrl;

    /**
     * Held as a reference only. Reading it consumes the stream, so a second reader starts at
     * whatever position the first one left.
     */
    private InputStream inputStream;

    /**
     * Output location, set independently of the source URLs.
     */
    private String outFileUrl;

    /**
     * Name kept apart from outFileUrl; nothing here keeps the two in sync.
     */
    private String attachmentName;

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getAttachTypeId() {
        return attachTypeId;
    }

    public void setAttachTypeId(Long attachTypeId) {
        this.attachTypeId = attachTypeId;
    }

    public String getTextType() {
        return textType;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public AttachmentWatermarkTxtConfig getConfig() {
        return config;
    }

    public void setConfig(AttachmentWatermarkTxtConfig config) {
        this.config = config;
    }

    public String getAttachTypeName() {
        return attachTypeName;
    }

    public void setAttachTypeName(String attachTypeName) {
        this.attachTypeName = attachTypeName;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getRealPathUrl() {
        return realPathUrl;
    }

    public void setRealPathUrl(String realPathUrl) {
        this.realPathUrl = realPathUrl;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getOutFileUrl() {
        return outFileUrl;
    }

    public void setOutFileUrl(String outFileUrl) {
        this.outFileUrl = outFileUrl;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }
}
