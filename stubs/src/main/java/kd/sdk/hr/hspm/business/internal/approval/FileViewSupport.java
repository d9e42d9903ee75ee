/* Stand-in of the platform for running here: the file view of an assignment. */
package kd.sdk.hr.hspm.business.internal.approval;

public class FileViewSupport {
}
