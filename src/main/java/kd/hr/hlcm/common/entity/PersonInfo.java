/*
 * Mutable carrier for person data taken from an employee file while importing sign bills. It
 * covers identity, contact, card, dates, probation and addresses. It also holds pairs of ID plus
 * version ID for signing company, department, position, standard position and job, along with org,
 * group, file and employee IDs. Most fields are boxed and stay null until set. probationperiod and
 * permission are primitives whose setters turn a null argument into 0 and false, so their getters
 * never return null.
 */
package kd.hr.hlcm.common.entity;

import java.util.Date;

/**
 * 导入签署单时从员工档案带出的人员信息
 */
public class PersonInfo {

    /** 姓名 */
    private String empName;

    /** 工号 */
    private String empNumber;

    /** 任职类型 */
    private Long posTypeId;

    /** 人员 */
    private Long personId;

    /** 手机号 */
    private String empPhone;

    /** 工作地 */
    private Long locationId;

    /** 国籍 */
    private Long nationalityId;

    /** 证件类型 */
    private Long cardTypeId;

    /** 证件号码 */
    private String cardNumber;

    /** 入职日期 */
    private Date startDate;

    /** 试用期开始日期 */
    private Date probationstartDate;

    /** 预计转正日期 */
    private Date probationendDate;

    /** 试用期单位 */
    private String probationperiodUnit;

    /** 户籍地址 */
    private String householdregister;

    /** 居住地址 */
    private String residentialaddress;

    /** 签署公司 */
    private Long signedcompanyId;

    /** 签署公司版本 */
    private Long signedcompanyVid;

    /** 部门 */
    private Long adminOrgId;

    /** 部门版本 */
    private Long adminOrgVid;

    /** 岗位 */
    private Long positionId;

    /** 岗位版本 */
    private Long positionVid;

    /** 标准岗位 */
    private Long stdpositionId;

    /** 标准岗位版本 */
    private Long stdpositionVid;

    /** 职位 */
    private Long jobId;

    /** 职位版本 */
    private Long jobVid;

    /** 劳动关系组织 */
    private Long orgId;

    /** 挂靠行政组织 */
    private Long affiliateadminorgId;

    /** 员工组 */
    private Long empGroupId;

    /** 员工档案 */
    private Long erManFileId;

    /** 企业人 */
    private Long employeeId;

    /** 试用期 */
    private int probationperiod;

    /** 当前用户是否有该员工档案的数据权限 */
    private boolean permission;

    /**
     * Each boxed getter returns the value as stored, so an unset ID or string comes back null and
     * must be checked before use or unboxing.
     */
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

    public Long getPosTypeId() {
        return posTypeId;
    }

    public void setPosTypeId(Long posTypeId) {
        this.posTypeId = posTypeId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getEmpPhone() {
        return empPhone;
    }

    public void setEmpPhone(String empPhone) {
        this.empPhone = empPhone;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getNationalityId() {
        return nationalityId;
    }

    public void setNationalityId(Long nationalityId) {
        this.nationalityId = nationalityId;
    }

    public Long getCardTypeId() {
        return cardTypeId;
    }

    public void setCardTypeId(Long cardTypeId) {
        this.cardTypeId = cardTypeId;
    }

    public void setCardTypeName(String cardTypeName) {
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * java.util.Date is mutable and is stored and returned by reference, so changing the returned
     * Date changes this object's value.
     */
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getProbationstartDate() {
        return probationstartDate;
    }

    /**
     * Probation start and expected end are set independently; no ordering between them, or with
     * startDate, is enforced here.
     */
    public void setProbationstartDate(Date probationstartDate) {
        this.probationstartDate = probationstartDate;
    }

    public Date getProbationendDate() {
        return probationendDate;
    }

    public void setProbationendDate(Date probationendDate) {
        this.probationendDate = probationendDate;
    }

    /**
     * Unit string for probationperiod; the two are set independently, and nothing here checks that
     * they agree.
     */
    public String getProbationperiodUnit() {
        return probationperiodUnit;
    }

    public void setProbationperiodUnit(String probationperiodUnit) {
        this.probationperiodUnit = probationperiodUnit;
    }

    public String getHouseholdregister() {
        return householdregister;
    }

    public void setHouseholdregister(String householdregister) {
        this.householdregister = householdregister;
    }

    public String getResidentialaddress() {
        return residentialaddress;
    }

    public void setResidentialaddress(String residentialaddress) {
        this.residentialaddress = residentialaddress;
    }

    public Long getSignedcompanyId() {
        return signedcompanyId;
    }

    public void setSignedcompanyId(Long signedcompanyId) {
        this.signedcompanyId = signedcompanyId;
    }

    /**
     * Version ID paired with signedcompanyId; the two have separate setters, so a caller updating
     * one must also update the other to keep them matched.
     */
    public Long getSignedcompanyVid() {
        return signedcompanyVid;
    }

    public void setSignedcompanyVid(Long signedcompanyVid) {
        this.signedcompanyVid = signedcompanyVid;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    /**
     * Version of adminOrgId, which the caller keeps in step the same way as the company pair.
     */
    public Long getAdminOrgVid() {
        return adminOrgVid;
    }

    public void setAdminOrgVid(Long adminOrgVid) {
        this.adminOrgVid = adminOrgVid;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    /**
     * Version of positionId, which has its own setter and must be kept matched by the caller.
     */
    public Long getPositionVid() {
        return positionVid;
    }

    public void setPositionVid(Long positionVid) {
        this.positionVid = positionVid;
    }

    public Long getStdpositionId() {
        return stdpositionId;
    }

    public void setStdpositionId(Long stdpositionId) {
        this.stdpositionId = stdpositionId;
    }

    /**
     * Version of stdpositionId, which has its own setter and must be kept matched by the caller.
     */
    public Long getStdpositionVid() {
        return stdpositionVid;
    }

    public void setStdpositionVid(Long stdpositionVid) {
        this.stdpositionVid = stdpositionVid;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    /**
     * Version of jobId, which has its own setter and must be kept matched by the caller.
     */
    public Long getJobVid() {
        return jobVid;
    }

    public void setJobVid(Long jobVid) {
        this.jobVid = jobVid;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getAffiliateadminorgId() {
        return affiliateadminorgId;
    }

    public void setAffiliateadminorgId(Long affiliateadminorgId) {
        this.affiliateadminorgId = affiliateadminorgId;
    }

    public Long getEmpGroupId() {
        return empGroupId;
    }

    public void setEmpGroupId(Long empGroupId) {
        this.empGroupId = empGroupId;
    }

    public Long getErManFileId() {
        return erManFileId;
    }

    public void setErManFileId(Long erManFileId) {
        this.erManFileId = erManFileId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Returns 0 when the period was never set or was set to null; its unit is held separately in
     * probationperiodUnit.
     */
    public int getProbationperiod() {
        return probationperiod;
    }

    /**
     * Takes a boxed Integer so a null value can be passed directly; null becomes 0 instead of
     * failing on unboxing. For example, setProbationperiod(null) followed by getProbationperiod()
     * gives 0.
     */
    public void setProbationperiod(Integer probationperiod) {
        this.probationperiod = probationperiod == null ? 0 : probationperiod;
    }

    /**
     * Named get rather than is and returns the primitive, so false covers both an unset flag and a
     * null input.
     */
    public boolean getPermission() {
        return permission;
    }

    /**
     * Boolean.TRUE.equals maps both null and false to false, so only an explicit true sets the
     * flag.
     */
    public void setPermission(Boolean permission) {
        this.permission = Boolean.TRUE.equals(permission);
    }
}
