/*
 * Maps the two signing ways, electronic and paper, to the codes "1" and "2" stored in signway.
 */
package kd.hr.hlcm.common.enums;

/**
 * 签署方式（signway）
 */
public enum SignWayEnum {

    /** 电子签署 */
    ELECTRONIC("1"),
    /** 纸质签署 */
    PAPER("2");

    private final String combKey;

    SignWayEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
