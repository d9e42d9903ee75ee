/*
 * Names the three attachment field kinds with the same strings that AttachmentInfo keeps in
 * attachType.
 */
package kd.hr.hspm.common.enums.attachment;

/**
 * 附件字段类型：附件面板、附件字段、图片
 */
public enum AttachmentTypeEnum {

    ATT_PANEL("attPanel"),
    ATT_FIELD("attField"),
    PICTURE("picture");

    private final String code;

    AttachmentTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
