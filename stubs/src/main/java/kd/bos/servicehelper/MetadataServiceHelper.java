/* Stand-in of the platform for running here: entity types from the stand-in's metadata registry. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import standin.Metadata;

public final class MetadataServiceHelper {

    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Metadata.entity(entityNumber);
    }
}
