/*
 * Maps signing progress onto the codes "1" to "5" in signstatus: waiting to sign, employee-signed,
 * company-signed, complete, and stopped.
 */
package kd.hr.hlcm.common.enums;

/**
 * 签署申请单的签署状态（signstatus）
 */
public enum SignStatusEnum {

    /** 待签署 */
    TO_SIGN("1"),
    /** 员工已签署 */
    P_SIGNED("2"),
    /** 企业已签署 */
    C_SIGNED("3"),
    /** 已完成签署 */
    COMPLETE_SIGN("4"),
    /** 已终止签署 */
    STOP_SIGNED("5");

    private final String combKey;

    SignStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
