/* Stand-in of the platform for running here: an attachment field, its files rows of bd_attachment. */
package kd.bos.entity.property;

public class AttachmentProp extends MulBasedataProp {

    public AttachmentProp() {
        setBaseEntityId("bd_attachment");
    }
}
