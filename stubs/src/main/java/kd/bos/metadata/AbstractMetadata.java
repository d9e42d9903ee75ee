/* Stand-in of the platform for running here: a piece of runtime metadata. */
package kd.bos.metadata;

public abstract class AbstractMetadata {
}
