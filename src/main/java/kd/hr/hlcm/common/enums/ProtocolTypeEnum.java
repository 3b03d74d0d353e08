/*
 * Lists the contract protocol types with stored codes "1" to "3" and multilingual names.
 * getValueByKey resolves a code to the constant, and loadKDStringByKey builds on it to return the
 * display name.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 合同协议类型（protocoltype）
 */
public enum ProtocolTypeEnum {

    CON("1", new MultiLangEnumBridge("劳动合同", "ProtocolTypeEnum_0", "hr-hlcm-common")),
    YG("2", new MultiLangEnumBridge("用工协议", "ProtocolTypeEnum_1", "hr-hlcm-common")),
    FS("3", new MultiLangEnumBridge("其他附属协议", "ProtocolTypeEnum_2", "hr-hlcm-common"));

    private final String combKey;

    private final MultiLangEnumBridge name;

    ProtocolTypeEnum(String combKey, MultiLangEnumBridge name) {
        this.combKey = combKey;
        this.name = name;
    }

    public String getCombKey() {
        return combKey;
    }

    /**
     * 按取值取协议类型，取值不存在时为null
     */
    public static ProtocolTypeEnum getValueByKey(String key) {
        // Returns null rather than throwing for a null or unknown key, because equals is called on
        // the stored code.
        for (ProtocolTypeEnum value : values()) {
            if (value.combKey.equals(key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 按取值取协议类型的显示名称，取值不存在时为空串
     */
    public static String loadKDStringByKey(String key) {
        // Example: "2" gives YG and its 用工协议 label, while "9" gives null and hence the empty
        // string.
        ProtocolTypeEnum value = getValueByKey(key);
        return value == null ? "" : value.name.loadKDString();
    }
}
