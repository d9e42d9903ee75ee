/* Stand-in of the platform for running here: a field of an entity's design metadata. */
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractElement;

public class EntityItem<T> extends AbstractElement {
}
