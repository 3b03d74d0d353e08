/*
 * Mutable bundle of boxed IDs: current company, department, position, standard position and job,
 * two relation IDs, the employee file, two organizations and a group. It also holds a nested
 * FiveHisFieldsVO with the version IDs for the first five. Every field starts null and is set one
 * at a time, so a partly filled object is possible.
 */
package kd.hr.hlcm.common.entity;

/**
 * 同步到合同及签署单的员工档案信息
 */
public class SyncPersonInfoVO {

    /** 签署公司 */
    private Long companyId;

    /** 部门 */
    private Long deptId;

    /** 岗位 */
    private Long positionId;

    /** 标准岗位 */
    private Long stdPositionId;

    /** 职位 */
    private Long jobId;

    /** 员工-人员信息关联关系 */
    private Long empEntRelId;

    /** 任职经历 */
    private Long empPosRelId;

    /** 员工档案 */
    private Long erManFileId;

    /** 劳动关系组织 */
    private Long adminOrgId;

    /** 挂靠行政组织 */
    private Long attachmentOrgId;

    /** 员工组 */
    private Long groupOrgId;

    /** 五个历史版本字段 */
    private FiveHisFieldsVO hisFieldsVO;

    /**
     * Returns null until set; unboxing without a check throws NullPointerException.
     */
    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    /**
     * positionId and its version in hisFieldsVO are set separately, so nothing keeps them in step.
     */
    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getStdPositionId() {
        return stdPositionId;
    }

    public void setStdPositionId(Long stdPositionId) {
        this.stdPositionId = stdPositionId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public void setEmployeeId(Long employeeId) {
    }

    public Long getEmpEntRelId() {
        return empEntRelId;
    }

    public void setEmpEntRelId(Long empEntRelId) {
        this.empEntRelId = empEntRelId;
    }

    public Long getEmpPosRelId() {
        return empPosRelId;
    }

    public void setEmpPosRelId(Long empPosRelId) {
        this.empPosRelId = empPosRelId;
    }

    public Long getErManFileId() {
        return erManFileId;
    }

    public void setErManFileId(Long erManFileId) {
        this.erManFileId = erManFileId;
    }

    /**
     * adminOrgId and deptId are separate fields; setting one does not set the other.
     */
    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Long getAttachmentOrgId() {
        return attachmentOrgId;
    }

    public void setAttachmentOrgId(Long attachmentOrgId) {
        this.attachmentOrgId = attachmentOrgId;
    }

    public Long getGroupOrgId() {
        return groupOrgId;
    }

    public void setGroupOrgId(Long groupOrgId) {
        this.groupOrgId = groupOrgId;
    }

    public FiveHisFieldsVO getHisFieldsVO() {
        return hisFieldsVO;
    }

    /**
     * Stores the nested object by reference, so later setter calls on it are seen here. A null
     * leaves the getter returning null, so callers reading versions must check it first.
     */
    public void setHisFieldsVO(FiveHisFieldsVO hisFieldsVO) {
        this.hisFieldsVO = hisFieldsVO;
    }
}
