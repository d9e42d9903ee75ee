/* Stand-in of the platform for running here: a reference field in design metadata. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.EntityItem;

public class BasedataField extends EntityItem<Object> {
}
