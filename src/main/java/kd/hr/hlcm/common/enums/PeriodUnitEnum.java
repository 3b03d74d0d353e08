/*
 * Gives the contract period units (year, month, week and day) with stored codes "1" to "4" and
 * multilingual labels, and resolves a stored code to its label.
 */
package kd.hr.hlcm.common.enums;

import java.util.Objects;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 合同期限单位（periodunit），取值与DateTimeUnitEnum的序号一致
 */
public enum PeriodUnitEnum {

    YEAR("1", new MultiLangEnumBridge("年", "PeriodUnitEnum_0", "hr-hlcm-common")),
    MONTH("2", new MultiLangEnumBridge("个月", "PeriodUnitEnum_1", "hr-hlcm-common")),
    WEEK("3", new MultiLangEnumBridge("周", "PeriodUnitEnum_2", "hr-hlcm-common")),
    DAY("4", new MultiLangEnumBridge("天", "PeriodUnitEnum_3", "hr-hlcm-common"));

    private final String combKey;

    private final MultiLangEnumBridge name;

    PeriodUnitEnum(String combKey, MultiLangEnumBridge name) {
        this.combKey = combKey;
        this.name = name;
    }

    public String getCombKey() {
        return combKey;
    }

    /**
     * 按取值取显示名称，取值不存在时为空串
     */
    public static String getValueByKey(String key) {
        // "2" returns the 个月 label. Null, "0" or any unknown code returns the empty string, so an
        // empty unit has no label.
        for (PeriodUnitEnum value : values()) {
            if (Objects.equals(value.combKey, key)) {
                return value.name.loadKDString();
            }
        }
        return "";
    }
}
