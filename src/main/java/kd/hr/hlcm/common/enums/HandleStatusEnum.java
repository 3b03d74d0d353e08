/*
 * Maps the handling states of a signing application (to submit, processing, terminated and
 * archived) to the codes "1" to "4" stored in handlestatus.
 */
package kd.hr.hlcm.common.enums;

/**
 * 签署申请单的处理状态（handlestatus）
 */
public enum HandleStatusEnum {

    /** 待提交 */
    TOSUBMIT("1"),
    /** 处理中 */
    PROCESSIN("2"),
    /** 已终止 */
    PROCESSEND("3"),
    /** 已归档 */
    ARCHIVE("4");

    private final String combKey;

    HandleStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
