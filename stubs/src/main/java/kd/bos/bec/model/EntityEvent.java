/* Stand-in of the platform for running here: a business event about rows of an entity, named by their keys. */
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {

    private final String entityNumber;
    private final List<String> businesskeys;

    public EntityEvent(String eventNumber, String source, String entityNumber, List<String> businesskeys) {
        super(eventNumber, source);
        this.entityNumber = entityNumber;
        this.businesskeys = businesskeys;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
