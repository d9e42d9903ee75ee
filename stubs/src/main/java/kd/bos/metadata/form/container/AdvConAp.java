/* Stand-in of the platform for running here: an advanced container. */
package kd.bos.metadata.form.container;

public class AdvConAp extends ContainerAp<Object> {
}
