/* Stand-in of the platform for running here: a date range field in design metadata. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class DateRangeField extends EntityItem<Object> {
}
