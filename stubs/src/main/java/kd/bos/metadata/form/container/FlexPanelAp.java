/* Stand-in of the platform for running here: a flex panel. */
package kd.bos.metadata.form.container;

public class FlexPanelAp extends ContainerAp<Object> {
}
