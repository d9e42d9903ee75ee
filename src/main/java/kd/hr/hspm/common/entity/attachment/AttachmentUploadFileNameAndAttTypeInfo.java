/*
 * Collects what is known about one uploaded file, in three groups: details of the file itself
 * (name, extension, URL), text parsed from its name (employee name, employee number, attachment
 * type name), and the ids for employee, assignment, admin org, attachment type and position-org
 * relation. All properties start null. Each one has its own setter, so an id can stay null while
 * the matching name text is filled.
 */
package kd.hr.hspm.common.entity.attachment;

/**
 * 上传附件的文件名解析结果：文件、员工、附件类型
 */
public class AttachmentUploadFileNameAndAttTypeInfo {

    private String fileName;

    /**
     * Kept apart from fileName and filled by its own setter.
     */
    private String fileNameExtension;

    private String fileUrl;

    private String empName;

    private String empNumber;

    private String attTypeName;

    /**
     * Boxed Long, so it stays null until a type id is set.
     */
    private Long attTypeId;

    /**
     * Set separately from empNumber and empName, so this id may be null while they hold text.
     */
    private Long empId;

    private Long assignmentId;

    private Long adminOrgId;

    /**
     * Filled independently of assignmentId and adminOrgId.
     */
    private Long empPosorgrelId;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileNameExtension() {
        return fileNameExtension;
    }

    public void setFileNameExtension(String fileNameExtension) {
        this.fileNameExtension = fileNameExtension;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public void setEmpNumber(String empNumber) {
        this.empNumber = empNumber;
    }

    public String getAttTypeName() {
        return attTypeName;
    }

    public void setAttTypeName(String attTypeName) {
        this.attTypeName = attTypeName;
    }

    public Long getAttTypeId() {
        return attTypeId;
    }

    public void setAttTypeId(Long attTypeId) {
        this.attTypeId = attTypeId;
    }

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Long getEmpPosorgrelId() {
        return empPosorgrelId;
    }

    public void setEmpPosorgrelId(Long empPosorgrelId) {
        this.empPosorgrelId = empPosorgrelId;
    }
}
