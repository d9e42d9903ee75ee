/* Stand-in of the platform for running here: the kinds of confirm box. */
package kd.bos.form;

public enum ConfirmTypes {
    Default,
    Save,
    Delete
}
