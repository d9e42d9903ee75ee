/* Stand-in of the platform for running here: the buttons of a message box. */
package kd.bos.form;

public enum MessageBoxOptions {
    OK,
    OKCancel,
    YesNo
}
