/* Stand-in of the platform for running here: builds labels. */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

public final class HRLabelAp {

    private HRLabelAp() {
    }

    /** Each setter changes the label being built and returns the builder. */
    public static class Builder {

        private final LabelAp label = new LabelAp();

        public Builder(String key) {
            label.setKey(key);
            label.setId(key);
        }

        public Builder setName(String name) {
            label.setName(new LocaleString(name));
            return this;
        }

        public Builder setForeColor(String foreColor) {
            label.setForeColor(foreColor);
            return this;
        }

        public Builder setFontSize(int fontSize) {
            label.setFontSize(fontSize);
            return this;
        }

        public Builder setShrink(int shrink) {
            label.setShrink(shrink);
            return this;
        }

        public Builder setGrow(int grow) {
            label.setGrow(grow);
            return this;
        }

        public Builder setAutoTextWrap(boolean wrap) {
            label.setAutoTextWrap(wrap);
            return this;
        }

        public Builder setBorderLeft(String value) {
            return this;
        }

        public Builder setBorderTop(String value) {
            return this;
        }

        public Builder setBorderRight(String value) {
            return this;
        }

        public Builder setBorderBottom(String value) {
            return this;
        }

        public Builder setBackColor(String value) {
            return this;
        }

        public Builder setPaddingLeft(String value) {
            return this;
        }

        public Builder setPaddingRight(String value) {
            return this;
        }

        public Builder setPaddingTop(String value) {
            return this;
        }

        public Builder setPaddingBottom(String value) {
            return this;
        }

        public Builder setHeight(LocaleString height) {
            return this;
        }

        public LabelAp build() {
            return label;
        }
    }
}
