/*
 * Lists the probation period units with their stored codes and multilingual labels. Unlike the
 * contract period units there is no year, and the codes start at "2" for month.
 */
package kd.hr.hlcm.common.enums;

import java.util.Objects;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 试用期单位（probationunit）
 */
public enum ProbationUnitEnum {

    MONTH("2", new MultiLangEnumBridge("个月", "ProbationUnitEnum_0", "hr-hlcm-common")),
    WEEK("3", new MultiLangEnumBridge("周", "ProbationUnitEnum_1", "hr-hlcm-common")),
    DAY("4", new MultiLangEnumBridge("天", "ProbationUnitEnum_2", "hr-hlcm-common"));

    private final String combKey;

    private final MultiLangEnumBridge name;

    ProbationUnitEnum(String combKey, MultiLangEnumBridge name) {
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
        // A key of "1" therefore has no match here and returns the empty string, as do null and
        // other unknown codes.
        for (ProbationUnitEnum value : values()) {
            if (Objects.equals(value.combKey, key)) {
                return value.name.loadKDString();
            }
        }
        return "";
    }
}
