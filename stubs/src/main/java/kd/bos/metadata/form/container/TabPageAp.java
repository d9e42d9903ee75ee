/* Stand-in of the platform for running here: a tab page. */
package kd.bos.metadata.form.container;

public class TabPageAp extends ContainerAp<Object> {
}
