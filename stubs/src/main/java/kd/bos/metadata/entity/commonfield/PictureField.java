/* Stand-in of the platform for running here: a picture field in design metadata. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class PictureField extends EntityItem<Object> {
}
