/* Stand-in of the platform for running here: the data behind a page. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    DynamicObject getDataEntity(boolean includeEntries);

    Object getValue(String key);
}
