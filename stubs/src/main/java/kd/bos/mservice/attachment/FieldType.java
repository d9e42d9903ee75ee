/* Stand-in of the platform for running here: the kinds of control a file operation comes from. */
package kd.bos.mservice.attachment;

public enum FieldType {
    Button
}
