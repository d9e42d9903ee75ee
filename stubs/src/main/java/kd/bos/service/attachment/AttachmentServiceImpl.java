/* Stand-in of the platform for running here: the attachment service's settings: paths are not encrypted here. */
package kd.bos.service.attachment;

public class AttachmentServiceImpl {

    public boolean isEncrptyPath() {
        return false;
    }
}
