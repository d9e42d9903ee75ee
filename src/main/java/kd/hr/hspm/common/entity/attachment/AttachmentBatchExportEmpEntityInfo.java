/*
 * Mutable holder for one employee field used in an export naming rule: the entry sequence, entity
 * and field it comes from, and the value read for it. Every property starts null until its setter
 * runs.
 */
package kd.hr.hspm.common.entity.attachment;

/**
 * 导出命名规则中的人员字段：分录序号、实体、字段及字段值
 */
public class AttachmentBatchExportEmpEntityInfo {

    /**
     * Boxed, so an unset sequence reads as null rather than 0.
     */
    private Integer seq;

    private String entityNumber;

    private String fieldNumber;

    private String fieldValue;

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
}
