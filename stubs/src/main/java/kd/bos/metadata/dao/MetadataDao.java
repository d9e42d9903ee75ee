/* Stand-in of the platform for running here: form layouts from the stand-in's metadata registry (a form's id is its number). */
package kd.bos.metadata.dao;

import kd.bos.metadata.AbstractMetadata;
import standin.Metadata;

public final class MetadataDao {

    private MetadataDao() {
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    /** A form's layout; as Entity, the design metadata of the form's own entity, or null when it has none. */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        if (id == null) {
            return null;
        }
        return category == MetaCategory.Entity ? Metadata.design(id) : Metadata.form(id);
    }
}
