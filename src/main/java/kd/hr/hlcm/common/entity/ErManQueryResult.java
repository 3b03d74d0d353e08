/*
 * Mutable result of an employee-file lookup: the file ID, a list of labor relation type
 * classification IDs, a status ID and a position type ID. All are boxed and stay null until set.
 */
package kd.hr.hlcm.common.entity;

import java.util.List;

/**
 * 员工档案查询结果
 */
public class ErManQueryResult {

    /** 员工档案 */
    private Long erManFileId;

    /** 用工关系类型分类 */
    private List<Long> laborRelTypeClsId;

    /** 用工关系状态 */
    private Long labrelStatusPrdId;

    /** 任职类型 */
    private Long posTypeId;

    public Long getErManFileId() {
        return erManFileId;
    }

    public void setErManFileId(Long erManFileId) {
        this.erManFileId = erManFileId;
    }

    public List<Long> getLaborRelTypeClsId() {
        return laborRelTypeClsId;
    }

    /**
     * The list is stored by reference, so the caller's later changes to it show through the
     * getter.
     */
    public void setLaborRelTypeClsId(List<Long> laborRelTypeClsId) {
        this.laborRelTypeClsId = laborRelTypeClsId;
    }

    public Long getLabrelStatusPrdId() {
        return labrelStatusPrdId;
    }

    public void setLabrelStatusPrdId(Long labrelStatusPrdId) {
        this.labrelStatusPrdId = labrelStatusPrdId;
    }

    public Long getPosTypeId() {
        return posTypeId;
    }

    public void setPosTypeId(Long posTypeId) {
        this.posTypeId = posTypeId;
    }
}
