/* Stand-in of the platform for running here: the operations on files that are logged. */
package kd.bos.mservice.attachment;

public enum AttachmentOpType {
    Upload,
    Download,
    Delete
}
