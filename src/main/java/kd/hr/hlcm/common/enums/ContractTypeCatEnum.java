package kd.hr.hlcm.common.enums;

/**
 * 合同类型所属的合同大类（合同类型分组的预置数据）
 */
public enum ContractTypeCatEnum {

    /** 劳动合同 */
    CON(1010L),
    /** 用工协议 */
    EMP(1020L),
    /** 其他附属协议，编码 1030_S（CancelProtocolValidUtils 按此 id 比较） */
    OTHER(1366793317483942912L);

    /**
     * Preset primary keys; OTHER's id does not follow the 1010/1020 pattern of the other two.
     */
    private final long pkId;

    ContractTypeCatEnum(long pkId) {
        this.pkId = pkId;
    }

    public long getPkId() {
        return pkId;
    }
}
