/*
 * Pairs each signing business type (new, renew, change, cancel, stop) with its stored code "1" to
 * "5" and a multilingual label, and resolves a stored code to that label for display.
 */
package kd.hr.hlcm.common.enums;

import java.util.Objects;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 签署业务类型（businesstype）
 */
public enum BusinessTypeEnum {

    NEW("1", new MultiLangEnumBridge("新签", "BusinessTypeEnum_0", "hr-hlcm-common")),
    RENEW("2", new MultiLangEnumBridge("续签", "BusinessTypeEnum_1", "hr-hlcm-common")),
    CHANGE("3", new MultiLangEnumBridge("变更", "BusinessTypeEnum_2", "hr-hlcm-common")),
    CANCEL("4", new MultiLangEnumBridge("解除", "BusinessTypeEnum_3", "hr-hlcm-common")),
    STOP("5", new MultiLangEnumBridge("终止", "BusinessTypeEnum_4", "hr-hlcm-common"));

    private final String combKey;

    private final MultiLangEnumBridge name;

    BusinessTypeEnum(String combKey, MultiLangEnumBridge name) {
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
        // Matching uses Objects.equals on the code, so "3" gives the 变更 label. A null key or any
        // code outside "1"–"5" returns the empty string instead of throwing.
        for (BusinessTypeEnum value : values()) {
            if (Objects.equals(value.combKey, key)) {
                return value.name.loadKDString();
            }
        }
        return "";
    }
}
