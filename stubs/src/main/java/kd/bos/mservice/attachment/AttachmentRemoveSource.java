/* Stand-in of the platform for running here: whether an attachment field sits on the header or on an entry. */
package kd.bos.mservice.attachment;

public enum AttachmentRemoveSource {
    HEAD,
    ENTRY
}
