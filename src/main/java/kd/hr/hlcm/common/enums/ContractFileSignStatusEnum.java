/*
 * Lists the signing states a labour contract archive can take, each with its stored code and a
 * multilingual label, and resolves a stored code to that label. The codes skip "6" (discarded is
 * "7"), so a code cannot be derived from an ordinal.
 */
package kd.hr.hlcm.common.enums;

import java.util.Objects;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 劳动合同档案的签订状态（signstatus）
 */
public enum ContractFileSignStatusEnum {

    SIGNED("1", new MultiLangEnumBridge("已签订", "ContractFileSignStatusEnum_0", "hr-hlcm-common")),
    RENEW_SIGNED("2", new MultiLangEnumBridge("已续签", "ContractFileSignStatusEnum_1", "hr-hlcm-common")),
    CHANGE_SIGNED("3", new MultiLangEnumBridge("已改签", "ContractFileSignStatusEnum_2", "hr-hlcm-common")),
    CANCEL_SIGN("4", new MultiLangEnumBridge("已解除", "ContractFileSignStatusEnum_3", "hr-hlcm-common")),
    STOP_SIGNED("5", new MultiLangEnumBridge("已终止", "ContractFileSignStatusEnum_4", "hr-hlcm-common")),
    DISCARD_SIGNED("7", new MultiLangEnumBridge("已作废", "ContractFileSignStatusEnum_5", "hr-hlcm-common"));

    private final String combKey;

    private final MultiLangEnumBridge name;

    ContractFileSignStatusEnum(String combKey, MultiLangEnumBridge name) {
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
        // A lookup of "7" yields the 已作废 label. "6", null or any other unmatched code returns the
        // empty string.
        for (ContractFileSignStatusEnum value : values()) {
            if (Objects.equals(value.combKey, key)) {
                return value.name.loadKDString();
            }
        }
        return "";
    }
}
