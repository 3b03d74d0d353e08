/*
 * Holds the preset id 1020 of the employment-in-progress stage, returned boxed as Long.
 */
package kd.hr.hlcm.common.enums;

/**
 * 用工关系阶段
 */
public enum LabrelStatusprd {

    /** 用工进行中 */
    EMPING(1020L);

    private final long combKey;

    LabrelStatusprd(long combKey) {
        this.combKey = combKey;
    }

    public Long getCombKey() {
        return combKey;
    }
}
