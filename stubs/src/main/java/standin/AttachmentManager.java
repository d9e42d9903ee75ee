/* The stand-in's own attachment manager service, for running here: logs each file operation as a row of standin_attachmentlog. */
package standin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.IAttachmentManagerService;

public class AttachmentManager implements IAttachmentManagerService {

    @Override
    public void afterDoOperation(List<AttachmentInfo> attachments, AttachmentOpType opType) {
        for (AttachmentInfo attachment : attachments) {
            DynamicObject log = new DynamicObject(EntityMetadataCache.getDataEntityType("standin_attachmentlog"));
            log.set("optype", opType.name());
            log.set("formid", attachment.getFormId());
            log.set("url", attachment.getUrl());
            Store.save(log);
        }
    }
}
