/*
 * Describes a text watermark: color, text, font size, transparency and rotation angle. Every value
 * comes from the constructor. Only the text has a setter, so it can be replaced on an existing
 * config while the styling stays fixed.
 */
package kd.hr.hspm.common.entity.attachment;

import java.awt.Color;

/**
 * 文字水印配置：颜色、内容、字号、透明度、倾斜角度
 */
public class AttachmentWatermarkTxtConfig {

    private Color color;

    private String content;

    private int fontSize;

    /**
     * Primitive float, so it cannot be null.
     */
    private float transparency;

    private double rotateAngle;

    /**
     * Color is stored as passed, including null.
     */
    public AttachmentWatermarkTxtConfig(Color color, String content, int fontSize, float transparency, double rotateAngle) {
        this.color = color;
        this.content = content;
        this.fontSize = fontSize;
        this.transparency = transparency;
        this.rotateAngle = rotateAngle;
    }

    public Color getColor() {
        return color;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public float getTransparency() {
        return transparency;
    }

    public double getRotateAngle() {
        return rotateAngle;
    }
}
