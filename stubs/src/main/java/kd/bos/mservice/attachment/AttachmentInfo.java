/* Stand-in of the platform for running here: a file operation to log. */
package kd.bos.mservice.attachment;

public class AttachmentInfo {

    private String formId;
    private String url;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
