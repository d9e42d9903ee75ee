/* Stand-in of the platform for running here: the log entry of an operation on a file of a page. */
package kd.bos.attachment.util;

import kd.bos.form.IFormView;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.FieldType;

public final class AttachmentOpLogUtil {

    private AttachmentOpLogUtil() {
    }

    public static AttachmentInfo packageAttachmentInfo(IFormView view, String fieldKey, FieldType fieldType, AttachmentType attachmentType, String url) {
        AttachmentInfo info = new AttachmentInfo();
        info.setFormId(view.getFormShowParameter().getFormId());
        info.setUrl(url);
        return info;
    }
}
