/* Stand-in of the platform for running here: the field types, by property class and by type code. */
package kd.sdk.hr.hspm.common.enums;

public enum FieldTypeEnum {
    TEXT("kd.bos.entity.property.FieldProp", "1"),
    BASEDATA("kd.bos.entity.property.BasedataProp", "2"),
    MULBASEDATA("kd.bos.entity.property.MulBasedataProp", "3"),
    QUERY("kd.bos.ext.hr.metadata.prop.QueryProp", "4"),
    MULQUERY("kd.bos.ext.hr.metadata.prop.MulQueryProp", "5"),
    DATE("kd.bos.entity.property.DateProp", "6"),
    DATETIME("kd.bos.entity.property.DateTimeProp", "7"),
    PICTURE("kd.bos.entity.property.PictureProp", "17"),
    ATTACHMENT("kd.bos.entity.property.AttachmentProp", "18");

    private final String code;
    private final String type;

    FieldTypeEnum(String code, String type) {
        this.code = code;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public static FieldTypeEnum getFieldTypeByCode(String code) {
        for (FieldTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }

    public static FieldTypeEnum geCodeByFieldType(String type) {
        for (FieldTypeEnum value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }
}
