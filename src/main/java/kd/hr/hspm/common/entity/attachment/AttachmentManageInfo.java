/*
 * Mutable holder for one employee's attachment management data: employee id, number, assignment id
 * and one AttachmentInfo per entity and attachment key. Nothing is set at construction, so every
 * property, the list included, starts null.
 */
package kd.hr.hspm.common.entity.attachment;

import java.util.List;

/**
 * 一个员工的附件管理信息
 */
public class AttachmentManageInfo {

    private Long empId;

    /**
     * 变动记录编号
     */
    private String empNumber;

    /**
     * Boxed Long, so it is null until set.
     */
    private Long assignId;

    private List<AttachmentInfo> attachmentInfoList;

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public void setEmpNumber(String empNumber) {
        this.empNumber = empNumber;
    }

    public Long getAssignId() {
        return assignId;
    }

    public void setAssignId(Long assignId) {
        this.assignId = assignId;
    }

    public List<AttachmentInfo> getAttachmentInfoList() {
        return attachmentInfoList;
    }

    public void setAttachmentInfoList(List<AttachmentInfo> attachmentInfoList) {
        this.attachmentInfoList = attachmentInfoList;
    }
}
