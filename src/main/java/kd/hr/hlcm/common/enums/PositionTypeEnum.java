/*
 * Names the three kinds of held position shown on an employee archive's info card, and resolves a
 * stored apositiontype code to its multilingual description.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 员工档案个人信息卡中任职岗位的类型（apositiontype）
 */
public enum PositionTypeEnum {

    POSITION("1", new MultiLangEnumBridge("岗位", "PositionTypeEnum_0", "hr-hlcm-common")),
    STD_POSITION("2", new MultiLangEnumBridge("标准岗位", "PositionTypeEnum_1", "hr-hlcm-common")),
    JOB("3", new MultiLangEnumBridge("职位", "PositionTypeEnum_2", "hr-hlcm-common"));

    private final String combKey;

    private final MultiLangEnumBridge desc;

    PositionTypeEnum(String combKey, MultiLangEnumBridge desc) {
        this.combKey = combKey;
        this.desc = desc;
    }

    /**
     * 按类型取描述，类型不存在时为空串
     */
    public static String getDesc(String key) {
        // equals is called on the stored code, so a null key matches nothing. "2" yields the 标准岗位
        // text, and any unmatched key gives the empty string.
        for (PositionTypeEnum value : values()) {
            if (value.combKey.equals(key)) {
                return value.desc.loadKDString();
            }
        }
        return "";
    }
}
