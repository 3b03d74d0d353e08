/*
 * Maps the three contract lifecycle states (pending, in effect and expired) to the codes "0", "1"
 * and "2" stored in contractstatus.
 */
package kd.hr.hlcm.common.enums;

/**
 * 合同状态（contractstatus）
 */
public enum ContractStatusEnum {

    /** 待生效 */
    STATUS_PENDING("0"),
    /** 生效中 */
    STATUS_IN_EFFECT("1"),
    /** 已失效 */
    STATUS_NO_EFFECT("2");

    private final String code;

    ContractStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
