/*
 * Holds the preset ids of the primary (1010) and expatriate (1040) position types, returned boxed
 * as Long.
 */
package kd.hr.hlcm.common.enums;

/**
 * 任职类型
 */
public enum PostypeEnum {

    /** 主任职 */
    FULL(1010L),
    /** 外派任职 */
    EXPATRIATE(1040L);

    private final long combKey;

    PostypeEnum(long combKey) {
        this.combKey = combKey;
    }

    public Long getCombKey() {
        return combKey;
    }
}
