/*
 * Mutable holder that pairs a contract data object with its validation result code, a message and
 * an in-progress flag, which a checker can set and read while validating.
 */
package kd.hr.hlcm.common.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 初始化合同的原合同编号校验结果
 */
public class ContractEntity {

    /** 合同数据 */
    private DynamicObject dy;

    /** 校验结果：0 未校验，1 通过，2 不通过 */
    private String isValid;

    /** 校验信息 */
    private String msg;

    /** 是否正在校验（用于发现相互引用） */
    private boolean dealing;

    public ContractEntity() {
    }

    /**
     * Leaves dealing false, and takes the isValid code as given, so callers must pass one of the
     * documented values.
     */
    public ContractEntity(DynamicObject dy, String isValid, String msg) {
        this.dy = dy;
        this.isValid = isValid;
        this.msg = msg;
    }

    public DynamicObject getDy() {
        return dy;
    }

    public void setDy(DynamicObject dy) {
        this.dy = dy;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isDealing() {
        return dealing;
    }

    public void setDealing(boolean dealing) {
        this.dealing = dealing;
    }
}
