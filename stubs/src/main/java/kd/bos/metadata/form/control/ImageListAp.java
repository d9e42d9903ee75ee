/* Stand-in of the platform for running here: an image list. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ImageListAp extends ControlAp<Object> {

    private int maxImgSize;

    public int getMaxImgSize() {
        return maxImgSize;
    }

    public void setMaxImgSize(int maxImgSize) {
        this.maxImgSize = maxImgSize;
    }
}
