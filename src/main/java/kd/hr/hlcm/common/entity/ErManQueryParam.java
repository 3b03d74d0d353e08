/*
 * Value object for an employee-file lookup, made of five code strings fixed at construction, an
 * import row number and a mutable initialization-data ID. Equality and hash cover the five codes
 * plus mid but not num. Two import rows with the same codes and mid therefore collapse to one key
 * in a hash set or map.
 */
package kd.hr.hlcm.common.entity;

import java.util.Objects;

/**
 * 员工档案查询条件：工号、部门、岗位、标准岗位、职位，相同条件（及同一初始化数据ID）视为同一员工档案
 */
public class ErManQueryParam {

    /** 工号 */
    private String empNumber;

    /** 部门编码 */
    private String departmentNumber;

    /** 岗位编码 */
    private String positionNumber;

    /** 标准岗位编码 */
    private String stdpositionNumber;

    /** 职位编码 */
    private String jobNumber;

    /** 导入数据的行号 */
    private int num;

    /** 初始化数据的ID */
    private Long mid;

    public ErManQueryParam(String empNumber, String departmentNumber, String positionNumber, String stdpositionNumber,
            String jobNumber) {
        this.empNumber = empNumber;
        this.departmentNumber = departmentNumber;
        this.positionNumber = positionNumber;
        this.stdpositionNumber = stdpositionNumber;
        this.jobNumber = jobNumber;
    }

    /**
     * num is carried for getNum and toString but is excluded from equals and hashCode.
     */
    public ErManQueryParam(String empNumber, String departmentNumber, String positionNumber, String stdpositionNumber,
            String jobNumber, int num) {
        this(empNumber, departmentNumber, positionNumber, stdpositionNumber, jobNumber);
        this.num = num;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public String getDepartmentNumber() {
        return departmentNumber;
    }

    public String getPositionNumber() {
        return positionNumber;
    }

    public String getStdpositionNumber() {
        return stdpositionNumber;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public int getNum() {
        return num;
    }

    public Long getMid() {
        return mid;
    }

    /**
     * Changing mid alters equals and hashCode, so it must be set before the object is used as a
     * hash key; changing it afterwards leaves the existing entry unreachable.
     */
    public void setMid(Long mid) {
        this.mid = mid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ErManQueryParam)) {
            return false;
        }
        ErManQueryParam that = (ErManQueryParam) o;
        // Objects.equals treats two nulls as equal, so rows missing the same fields still match;
        // for example, equal codes with mid null on both sides are equal.
        return Objects.equals(empNumber, that.empNumber) && Objects.equals(departmentNumber, that.departmentNumber)
                && Objects.equals(positionNumber, that.positionNumber)
                && Objects.equals(stdpositionNumber, that.stdpositionNumber) && Objects.equals(jobNumber, that.jobNumber)
                && Objects.equals(mid, that.mid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(empNumber, departmentNumber, positionNumber, stdpositionNumber, jobNumber, mid);
    }

    @Override
    public String toString() {
        // mid is not printed, so two unequal params can print identically.
        return "ErManQueryParam{empNumber=" + empNumber + ", departmentNumber=" + departmentNumber + ", positionNumber="
                + positionNumber + ", stdpositionNumber=" + stdpositionNumber + ", jobNumber=" + jobNumber + ", num=" + num
                + '}';
    }
}
