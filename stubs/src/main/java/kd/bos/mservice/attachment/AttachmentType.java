/* Stand-in of the platform for running here: the kinds of file reference. */
package kd.bos.mservice.attachment;

public enum AttachmentType {
    attachmenturl
}
