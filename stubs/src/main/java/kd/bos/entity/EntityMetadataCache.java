/* Stand-in of the platform for running here: entity types from the stand-in's metadata registry. */
package kd.bos.entity;

import standin.Metadata;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Metadata.entity(entityNumber);
    }
}
