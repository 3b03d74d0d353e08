/*
 * Holds the primary keys of the three preset contract period type records, so a contract's period
 * type id can be compared directly against FIXED, NONFIXED or COMPTASK.
 */
package kd.hr.hlcm.common.enums;

/**
 * 合同期限类型（hbss_contractperiodtype 的预置数据）
 */
public enum ContractPeriodTypeEnum {

    /** 固定期限 */
    FIXED(1010L),
    /** 无固定期限 */
    NONFIXED(1020L),
    /** 以完成一定工作任务为期限 */
    COMPTASK(1030L);

    private final long pkId;

    ContractPeriodTypeEnum(long pkId) {
        this.pkId = pkId;
    }

    public long getPkId() {
        return pkId;
    }
}
