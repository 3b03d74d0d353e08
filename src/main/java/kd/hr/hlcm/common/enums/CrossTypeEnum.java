/*
 * Gives the stored codes "1" to "4" for the kinds of cross-business check: resignation, transfer,
 * retirement, and an existing future contract.
 */
package kd.hr.hlcm.common.enums;

/**
 * 跨业务校验的类型（crossaction）
 */
public enum CrossTypeEnum {

    /** 离职 */
    QUITE("1"),
    /** 调动 */
    TRANSFER("2"),
    /** 退休 */
    RETIRE("3"),
    /** 存在未来合同 */
    EXIST_FUTURE("4");

    private final String code;

    CrossTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
