/*
 * Maps the five certificate kinds used by AI recognition to the text codes "1" to "5" and Chinese
 * display names.
 */
package kd.hr.hspm.common.enums;

/**
 * AI识别的证件类型：身份证人像面、身份证国徽面、学位证、毕业证、离职证明
 */
public enum CertAiRecognitionTypeEnum {

    ID_CARD_PORTRAIT("1", "身份证人像面"),
    ID_CARD_EMBLEM("2", "身份证国徽面"),
    DEGREE_CERTIFICATE("3", "学位证"),
    DIPLOMA("4", "毕业证"),
    SEPARATION_CERTIFICATE("5", "离职证明");

    private final String code;

    private final String name;

    CertAiRecognitionTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * 按编码取证件类型，未知编码返回null
     */
    public static CertAiRecognitionTypeEnum getByCode(String code) {
        // Scans values() in declaration order and calls equals on each constant's code, so a null
        // code gives null without an exception. For example, "3" returns DEGREE_CERTIFICATE and
        // "6" returns null.
        for (CertAiRecognitionTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
