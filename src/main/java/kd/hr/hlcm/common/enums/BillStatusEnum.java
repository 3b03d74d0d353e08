/*
 * Lists the seven bill states, each as a stored letter code with a multilingual display name, and
 * turns a stored code back into the name shown to users. The lookup scans values() in declaration
 * order, so each code must stay unique.
 */
package kd.hr.hlcm.common.enums;

import java.util.Objects;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 单据状态（billstatus）
 */
public enum BillStatusEnum {

    STATUS_STAGING("A", new MultiLangEnumBridge("暂存", "BillStatusEnum_0", "hr-hlcm-common")),
    STATUS_SUBMITED("B", new MultiLangEnumBridge("已提交", "BillStatusEnum_1", "hr-hlcm-common")),
    STATUS_PASS("C", new MultiLangEnumBridge("审批通过", "BillStatusEnum_2", "hr-hlcm-common")),
    STATUS_RESUBMIT("D", new MultiLangEnumBridge("待重新提交", "BillStatusEnum_3", "hr-hlcm-common")),
    STATUS_NO_PASS("E", new MultiLangEnumBridge("审批不通过", "BillStatusEnum_4", "hr-hlcm-common")),
    STATUS_DEPRECATED("F", new MultiLangEnumBridge("已废弃", "BillStatusEnum_5", "hr-hlcm-common")),
    STATUS_APPROVED("G", new MultiLangEnumBridge("审批中", "BillStatusEnum_6", "hr-hlcm-common"));

    private final String code;

    private final MultiLangEnumBridge name;

    BillStatusEnum(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按取值取显示名称，取值不存在时为空串
     */
    public static String getValueByKey(String key) {
        // Objects.equals lets a null key pass without an exception. A null key or an unknown code
        // such as "Z" matches nothing and falls through to the empty string, while "C" yields the
        // 审批通过 text.
        for (BillStatusEnum value : values()) {
            if (Objects.equals(value.code, key)) {
                return value.name.loadKDString();
            }
        }
        return "";
    }
}
