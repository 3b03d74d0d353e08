/*
 * Gives the stored codes for the two labour contract categories: main contract "1" and expatriate
 * contract "2".
 */
package kd.hr.hlcm.common.enums;

/**
 * 劳动合同类别（contractcategory）
 */
public enum ContractCategoryEnum {

    /** 主合同 */
    MAIN("1"),
    /** 外派合同 */
    OUTER("2");

    private final String combKey;

    ContractCategoryEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
