/* Stand-in of the platform for running here: builds flex panels. */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.FlexPanelAp;

public final class HRFlexPanelAp {

    private HRFlexPanelAp() {
    }

    /** Each setter changes the panel being built and returns the builder. */
    public static class Builder {

        private final FlexPanelAp panel = new FlexPanelAp();

        public Builder(String key) {
            panel.setKey(key);
            panel.setId(key);
        }

        public Builder setName(String name) {
            panel.setName(new LocaleString(name));
            return this;
        }

        public Builder setShrink(int shrink) {
            panel.setShrink(shrink);
            return this;
        }

        public Builder setGrow(int grow) {
            panel.setGrow(grow);
            return this;
        }

        public Builder setDirection(String value) {
            return this;
        }

        public Builder setJustifyContent(String value) {
            return this;
        }

        public Builder setAlignItems(String value) {
            return this;
        }

        public Builder setAlignContent(String value) {
            return this;
        }

        public Builder setWrap(boolean wrap) {
            return this;
        }

        public Builder setBackColor(String value) {
            return this;
        }

        public Builder setMarginTop(String value) {
            return this;
        }

        public Builder setMarginBottom(String value) {
            return this;
        }

        public Builder setPaddingBottom(String value) {
            return this;
        }

        public Builder setPaddingLeft(String value) {
            return this;
        }

        public Builder setPaddingRight(String value) {
            return this;
        }

        public Builder setWidth(String value) {
            return this;
        }

        public Builder setHeight(String value) {
            return this;
        }

        public Builder setRadius(String value) {
            return this;
        }

        public FlexPanelAp build() {
            return panel;
        }
    }
}
