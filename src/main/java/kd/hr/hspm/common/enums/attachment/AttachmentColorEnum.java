/*
 * Maps the watermark color codes "1" to "4" to AWT colors.
 */
package kd.hr.hspm.common.enums.attachment;

import java.awt.Color;

/**
 * 水印文字颜色
 */
public enum AttachmentColorEnum {

    BLACK("1", Color.BLACK),
    GRAY("2", Color.GRAY),
    RED("3", Color.RED),
    BLUE("4", Color.BLUE);

    private final String code;

    private final Color color;

    AttachmentColorEnum(String code, Color color) {
        this.code = code;
        this.color = color;
    }

    public String getCode() {
        return code;
    }

    public Color getColor() {
        return color;
    }

    /**
     * 按编码取颜色，未知编码返回null
     */
    public static AttachmentColorEnum getByCode(String code) {
        // Scans values(), so an unknown or null code returns null and callers that need a Color
        // must handle that case. For example, "2" gives GRAY.
        for (AttachmentColorEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
