/* Stand-in of the platform for running here: a field showing a property of a referenced row. */
package kd.bos.metadata.entity.businessfield;

public class BasedataPropField extends BasedataField {

    private String refBaseFieldId;

    public String getRefBaseFieldId() {
        return refBaseFieldId;
    }

    public void setRefBaseFieldId(String refBaseFieldId) {
        this.refBaseFieldId = refBaseFieldId;
    }
}
