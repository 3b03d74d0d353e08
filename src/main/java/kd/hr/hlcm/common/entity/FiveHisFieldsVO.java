/*
 * Mutable bag of five version IDs for signing company, department, position, standard position and
 * job. Each is a boxed Long that stays null until its setter runs.
 */
package kd.hr.hlcm.common.entity;

/**
 * 人员同步时签署公司、部门、岗位、标准岗位、职位五个历史版本字段
 */
public class FiveHisFieldsVO {

    /** 签署公司版本 */
    private Long companyVid;

    /** 部门版本 */
    private Long deptVid;

    /** 岗位版本 */
    private Long positionVid;

    /** 标准岗位版本 */
    private Long stdPositionVid;

    /** 职位版本 */
    private Long jobVid;

    /**
     * Like every getter here, this returns null until set, so unboxing to long without a check
     * throws NullPointerException.
     */
    public Long getCompanyVid() {
        return companyVid;
    }

    public void setCompanyVid(Long companyVid) {
        this.companyVid = companyVid;
    }

    public Long getDeptVid() {
        return deptVid;
    }

    public void setDeptVid(Long deptVid) {
        this.deptVid = deptVid;
    }

    public Long getPositionVid() {
        return positionVid;
    }

    public void setPositionVid(Long positionVid) {
        this.positionVid = positionVid;
    }

    public Long getStdPositionVid() {
        return stdPositionVid;
    }

    public void setStdPositionVid(Long stdPositionVid) {
        this.stdPositionVid = stdPositionVid;
    }

    public Long getJobVid() {
        return jobVid;
    }

    public void setJobVid(Long jobVid) {
        this.jobVid = jobVid;
    }
}
