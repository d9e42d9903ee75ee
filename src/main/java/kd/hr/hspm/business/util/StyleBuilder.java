/*
 * Fluent builder for a metadata Style. createStyleBuilder returns a fresh instance, withMargin
 * fills the four margin sides, and build puts the held margin, border and padding into a new
 * Style.
 */
package kd.hr.hspm.business.util;

import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;

public class StyleBuilder {

    Builder builder = new Builder();

    private StyleBuilder(){}

    public static StyleBuilder createStyleBuilder(){
        return new StyleBuilder();
    }


    public StyleBuilder withMargin(String top,String right,String bottom,String left){
        builder.margin.setTop(top);
        builder.margin.setRight(right);
        builder.margin.setBottom(bottom);
        builder.margin.setLeft(left);
        return this;
    }

    public Style build(){
        Style style = new Style();
        style.setPadding(builder.padding);
        style.setBorder(builder.border);
        style.setMargin(builder.margin);
        return style;
    }

    /**
     * Border and padding keep their freshly constructed state, because no method sets them.
     */
    static class Builder{
        private Margin margin = new Margin();
        private Border border = new Border();
        private Padding padding = new Padding();

    }
}
