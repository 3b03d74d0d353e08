/*
 * Orders the period units so that each unit's ordinal equals its stored periodunit code, with
 * EMPTY taking ordinal 0.
 */
package kd.hr.hlcm.common.enums;

/**
 * 期限单位，序号即合同期限单位（periodunit）的取值：0 为空
 */
public enum DateTimeUnitEnum {

    EMPTY, YEAR, MONTH, WEEK, DAY;

    /**
     * 按序号取期限单位，序号不存在时为空
     */
    public static DateTimeUnitEnum getUnitEnumByOrdinal(int ordinal) {
        DateTimeUnitEnum[] units = values();
        // The range guard makes 2 give MONTH, while 0, a negative number, or anything from 5 up
        // yields EMPTY instead of an index error.
        return ordinal > 0 && ordinal < units.length ? units[ordinal] : EMPTY;
    }
}
