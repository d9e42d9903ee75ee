/* Stand-in of the platform for running here: an attachment field, its files rows of bd_attachment. */
package kd.bos.entity.property;

public class AttachmentProp extends MulBasedataProp {

    private int maxAtmCount;

    public AttachmentProp() {
        setBaseEntityId("bd_attachment");
    }

    public int getMaxAtmCount() {
        return maxAtmCount;
    }

    public void setMaxAtmCount(int maxAtmCount) {
        this.maxAtmCount = maxAtmCount;
    }
}
