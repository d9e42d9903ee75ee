/* Stand-in of the platform for running here: the summary panel of an advanced container. */
package kd.bos.metadata.form.container;

public class AdvConSummaryPanelAp extends ContainerAp<Object> {
}
