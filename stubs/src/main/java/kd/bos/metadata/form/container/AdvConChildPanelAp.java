/* Stand-in of the platform for running here: the child panel of an advanced container. */
package kd.bos.metadata.form.container;

public class AdvConChildPanelAp extends ContainerAp<Object> {
}
