/* Stand-in of the platform for running here: a picture field, its value the picture's path. */
package kd.bos.entity.property;

public class PictureProp extends FieldProp {

    private int maxImgSize;

    public int getMaxImgSize() {
        return maxImgSize;
    }

    public void setMaxImgSize(int maxImgSize) {
        this.maxImgSize = maxImgSize;
    }
}
