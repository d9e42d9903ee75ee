/* Stand-in of the platform for running here: how a form is opened. */
package kd.bos.form;

public enum ShowType {
    Modal,
    NonModal,
    MainNewTabPage,
    InContainer,
    InCurrentForm
}
