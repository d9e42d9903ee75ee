/* Stand-in of the platform for running here: a control's border. */
package kd.bos.metadata.form;

public class Border {
}
