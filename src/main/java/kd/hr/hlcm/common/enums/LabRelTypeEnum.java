/*
 * Pairs the preset ids 1010 to 1050 of the five employment relation type categories with
 * multilingual labels, and turns an id back into its label. Ids are held as primitive long but
 * returned boxed as Long.
 */
package kd.hr.hlcm.common.enums;

import java.util.Objects;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 用工关系类型分类
 */
public enum LabRelTypeEnum {

    EMPLOYMENT(1010L, new MultiLangEnumBridge("雇佣类", "LabRelTypeEnum_0", "hr-hlcm-common")),
    INTERNSHIP(1020L, new MultiLangEnumBridge("实习类", "LabRelTypeEnum_1", "hr-hlcm-common")),
    LABORSERVICE(1030L, new MultiLangEnumBridge("劳务类", "LabRelTypeEnum_2", "hr-hlcm-common")),
    REEMPLOYMENT(1040L, new MultiLangEnumBridge("返聘类", "LabRelTypeEnum_3", "hr-hlcm-common")),
    OUTERCLASS(1050L, new MultiLangEnumBridge("外部类", "LabRelTypeEnum_4", "hr-hlcm-common"));

    private final long combKey;

    private final MultiLangEnumBridge name;

    LabRelTypeEnum(long combKey, MultiLangEnumBridge name) {
        this.combKey = combKey;
        this.name = name;
    }

    public Long getCombKey() {
        return combKey;
    }

    /**
     * 按取值取显示名称，取值不存在时为空串
     */
    public static String getValueByKey(Long key) {
        // Objects.equals boxes the stored long to Long, so a key of 1020L matches INTERNSHIP. A
        // null key or an unknown id such as 1060L returns the empty string.
        for (LabRelTypeEnum value : values()) {
            if (Objects.equals(value.combKey, key)) {
                return value.name.loadKDString();
            }
        }
        return "";
    }
}
