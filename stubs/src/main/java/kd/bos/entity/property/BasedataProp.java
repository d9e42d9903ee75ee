/* Stand-in of the platform for running here: a reference to a row of another entity. */
package kd.bos.entity.property;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BasedataProp extends FieldProp {

    private String baseEntityId;
    private final Map<String, String> customProperties = new HashMap<>();

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setCustomProperty(String key, String value) {
        customProperties.put(key, value);
    }

    public Set<String> getCustomPropertyKeys() {
        return customProperties.keySet();
    }
}
