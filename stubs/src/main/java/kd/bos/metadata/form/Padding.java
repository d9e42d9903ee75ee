/* Stand-in of the platform for running here: a control's padding. */
package kd.bos.metadata.form;

public class Padding {
}
