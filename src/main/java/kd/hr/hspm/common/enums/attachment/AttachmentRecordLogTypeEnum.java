/*
 * Log type codes: "1" for import and "2" for export. Upload, with code "3", has no constant.
 */
package kd.hr.hspm.common.enums.attachment;

/**
 * 附件记录日志类型：导入、导出（上传为3）
 */
public enum AttachmentRecordLogTypeEnum {

    IMPORT("1"),
    EXPORT("2");

    private final String code;

    AttachmentRecordLogTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
