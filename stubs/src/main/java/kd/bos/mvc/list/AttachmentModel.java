/* Stand-in of the platform for running here: the preview address of a temp file. */
package kd.bos.mvc.list;

public class AttachmentModel {

    public String getTempFilePreviewUrl(String url) {
        return url + "&preview=true";
    }
}
