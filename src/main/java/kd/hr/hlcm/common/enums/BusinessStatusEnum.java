/*
 * Names the stages a signing application passes through, with the code each stage stores in
 * businessstatus. The codes do not follow declaration order (COMP is "8", STOP is "6"), so compare
 * by getCombKey and never by ordinal.
 */
package kd.hr.hlcm.common.enums;

/**
 * 签署申请单的业务状态（businessstatus），即签署进行到的环节
 */
public enum BusinessStatusEnum {

    /** 发起签署 */
    BEGIN("1"),
    /** 员工确认信息 */
    CONFIRM("2"),
    /** 员工签署 */
    PSIGN("3"),
    /** 企业签署 */
    CSIGN("4"),
    /** 签订审核 */
    CHECK("5"),
    /** 完成签署（纸质） */
    COMP("8"),
    /** 已归档 */
    ARCHIVE("7"),
    /** 已终止 */
    STOP("6");

    private final String combKey;

    BusinessStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
