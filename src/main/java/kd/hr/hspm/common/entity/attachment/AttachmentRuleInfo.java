/*
 * Holds a parsed attachment naming rule: the source rule object, the separator that splits a name
 * into segments, the segment count, and the zero-based segment position of the employee number,
 * employee name, attachment type and date. Two string maps hold bill and assignment field keys, a
 * nested map groups integer positions under two string keys, and a final map links positions to
 * strings. Every property is boxed or a reference, starts null and is set after construction, so
 * an unset position is null rather than 0.
 */
package kd.hr.hspm.common.entity.attachment;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 附件命名规则解析结果：分隔符、段数及各段的含义（段序号从0开始）
 */
public class AttachmentRuleInfo {

    private DynamicObject ruleObj;

    /**
     * With "_" as the separator, "E001_Name_Type" splits into three segments at positions 0, 1 and
     * 2.
     */
    private String splitSign;

    /**
     * Segment count expected after splitting; with a size of 3 the valid positions run from 0 to
     * 2.
     */
    private Integer size;

    /**
     * Zero-based index into the split segments. In the example above, 0 would select "E001".
     */
    private Integer empNumberRow;

    private Integer empNameRow;

    private Integer attachmentTypeRow;

    private Integer dateRow;

    private Map<String, String> hrBillFldKeysMap;

    private Map<String, String> hrAssignmentFldKeysMap;

    /**
     * The outer key leads to an inner map from a string key to an Integer segment position.
     */
    private Map<String, Map<String, Integer>> empDataRowMap;

    /**
     * Keyed by segment position, so it holds at most one string per position.
     */
    private Map<Integer, String> finalDataRowMap;

    public DynamicObject getRuleObj() {
        return ruleObj;
    }

    public void setRuleObj(DynamicObject ruleObj) {
        this.ruleObj = ruleObj;
    }

    public String getSplitSign() {
        return splitSign;
    }

    public void setSplitSign(String splitSign) {
        this.splitSign = splitSign;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getEmpNumberRow() {
        return empNumberRow;
    }

    public void setEmpNumberRow(Integer empNumberRow) {
        this.empNumberRow = empNumberRow;
    }

    public Integer getEmpNameRow() {
        return empNameRow;
    }

    public void setEmpNameRow(Integer empNameRow) {
        this.empNameRow = empNameRow;
    }

    public Integer getAttachmentTypeRow() {
        return attachmentTypeRow;
    }

    public void setAttachmentTypeRow(Integer attachmentTypeRow) {
        this.attachmentTypeRow = attachmentTypeRow;
    }

    public Integer getDateRow() {
        return dateRow;
    }

    public void setDateRow(Integer dateRow) {
        this.dateRow = dateRow;
    }

    public Map<String, String> getHrBillFldKeysMap() {
        return hrBillFldKeysMap;
    }

    public void setHrBillFldKeysMap(Map<String, String> hrBillFldKeysMap) {
        this.hrBillFldKeysMap = hrBillFldKeysMap;
    }

    public Map<String, String> getHrAssignmentFldKeysMap() {
        return hrAssignmentFldKeysMap;
    }

    public void setHrAssignmentFldKeysMap(Map<String, String> hrAssignmentFldKeysMap) {
        this.hrAssignmentFldKeysMap = hrAssignmentFldKeysMap;
    }

    public Map<String, Map<String, Integer>> getEmpDataRowMap() {
        return empDataRowMap;
    }

    public void setEmpDataRowMap(Map<String, Map<String, Integer>> empDataRowMap) {
        this.empDataRowMap = empDataRowMap;
    }

    public Map<Integer, String> getFinalDataRowMap() {
        return finalDataRowMap;
    }

    public void setFinalDataRowMap(Map<Integer, String> finalDataRowMap) {
        this.finalDataRowMap = finalDataRowMap;
    }
}
