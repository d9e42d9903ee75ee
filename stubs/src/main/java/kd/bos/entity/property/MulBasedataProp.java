/* Stand-in of the platform for running here: references to several rows of another entity, each row wrapped as fbasedataid. */
package kd.bos.entity.property;

public class MulBasedataProp extends FieldProp {

    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
