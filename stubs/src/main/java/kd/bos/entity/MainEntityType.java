/* Stand-in of the platform for running here: the type of an entity's header, with its entries. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }

    /** Every field of the header and of its entries, by name, in a new map. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>(getFields());
        getAllEntities().values().forEach(entry -> fields.putAll(entry.getFields()));
        return fields;
    }

    /** The entry types (at every depth) by entry name; the header itself is not among them. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        collect(this, entities);
        return entities;
    }

    private static void collect(EntityType type, Map<String, EntityType> entities) {
        type.getProperties().stream().filter(p -> p instanceof EntryProp).forEach(p -> {
            EntityType entry = (EntityType) ((EntryProp) p).getDynamicCollectionItemPropertyType();
            entities.put(p.getName(), entry);
            collect(entry, entities);
        });
    }
}
