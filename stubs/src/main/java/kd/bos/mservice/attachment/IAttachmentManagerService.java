/* Stand-in of the platform for running here: the attachment manager micro-service. */
package kd.bos.mservice.attachment;

import java.util.List;

public interface IAttachmentManagerService {

    void afterDoOperation(List<AttachmentInfo> attachments, AttachmentOpType opType);
}
