/* Stand-in of the platform for running here: the status a form is opened in. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
