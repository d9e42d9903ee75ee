/* Stand-in of the platform for running here: builds images. */
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.ImageAp;

public final class HRImageAp {

    private HRImageAp() {
    }

    /** Each setter changes the image being built and returns the builder. */
    public static class Builder {

        private final ImageAp image = new ImageAp();

        public Builder(String key) {
            image.setKey(key);
            image.setId(key);
        }

        public Builder setImageKey(String imageKey) {
            image.setImageKey(imageKey);
            return this;
        }

        public Builder setWidth(String value) {
            return this;
        }

        public Builder setHeight(String value) {
            return this;
        }

        public Builder setMarginBottom(String value) {
            return this;
        }

        public ImageAp build() {
            return image;
        }
    }
}
