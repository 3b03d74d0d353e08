/*
 * Enumerates pairs of sign tab and process status for four tabs, five statuses each, with a
 * localized label per pair. getValueByKey resolves an activity ID and a process status string back
 * to the constant. It matches against the activity ID held by the tab and the string value held by
 * the status.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 签署活动的过程状态：活动所在页签与活动流程状态（processstatus）的组合，用于校验列表操作
 */
public enum ActivityProcessStatusEnum {

    P_BEGIN_PENDING(SignTabEnum.P_BEGIN, ProcessStatusEnum.PENDING, "待发起签署"),
    P_BEGIN_PROCESSING(SignTabEnum.P_BEGIN, ProcessStatusEnum.PROCESSING, "发起签署中"),
    P_BEGIN_PROCESSED(SignTabEnum.P_BEGIN, ProcessStatusEnum.PROCESSED, "已发起签署"),
    P_BEGIN_PROCESSING_FAIL(SignTabEnum.P_BEGIN, ProcessStatusEnum.PROCESSING_FAIL, "发起签署失败"),
    P_BEGIN_TERMINATED(SignTabEnum.P_BEGIN, ProcessStatusEnum.TERMINATED, "已终止"),
    E_BEGIN_PENDING(SignTabEnum.E_BEGIN, ProcessStatusEnum.PENDING, "待发送签署通知"),
    E_BEGIN_PROCESSING(SignTabEnum.E_BEGIN, ProcessStatusEnum.PROCESSING, "发送签署通知中"),
    E_BEGIN_PROCESSED(SignTabEnum.E_BEGIN, ProcessStatusEnum.PROCESSED, "已发送签署通知"),
    E_BEGIN_PROCESSING_FAIL(SignTabEnum.E_BEGIN, ProcessStatusEnum.PROCESSING_FAIL, "发送签署通知失败"),
    /**
     * Several constants share the label 已终止; they stay distinct by tab, and their resource keys
     * differ because the keys are built from the constant name.
     */
    E_BEGIN_TERMINATED(SignTabEnum.E_BEGIN, ProcessStatusEnum.TERMINATED, "已终止"),
    E_CSIGN_PENDING(SignTabEnum.E_CSIGN, ProcessStatusEnum.PENDING, "待企业签署"),
    E_CSIGN_PROCESSING(SignTabEnum.E_CSIGN, ProcessStatusEnum.PROCESSING, "企业签署中"),
    E_CSIGN_PROCESSED(SignTabEnum.E_CSIGN, ProcessStatusEnum.PROCESSED, "企业已签署"),
    E_CSIGN_PROCESSING_FAIL(SignTabEnum.E_CSIGN, ProcessStatusEnum.PROCESSING_FAIL, "企业签署失败"),
    E_CSIGN_TERMINATED(SignTabEnum.E_CSIGN, ProcessStatusEnum.TERMINATED, "已终止"),
    P_COMP_PENDING(SignTabEnum.P_COMP, ProcessStatusEnum.PENDING, "待完成签署"),
    P_COMP_PROCESSING(SignTabEnum.P_COMP, ProcessStatusEnum.PROCESSING, "完成签署中"),
    P_COMP_PROCESSED(SignTabEnum.P_COMP, ProcessStatusEnum.PROCESSED, "已完成签署"),
    P_COMP_PROCESSING_FAIL(SignTabEnum.P_COMP, ProcessStatusEnum.PROCESSING_FAIL, "完成签署失败"),
    P_COMP_TERMINATED(SignTabEnum.P_COMP, ProcessStatusEnum.TERMINATED, "已终止");

    private final SignTabEnum signTab;

    private final ProcessStatusEnum processStatus;

    private final MultiLangEnumBridge desc;

    ActivityProcessStatusEnum(SignTabEnum signTab, ProcessStatusEnum processStatus, String desc) {
        this.signTab = signTab;
        this.processStatus = processStatus;
        // The resource key is built from the constant name, for example
        // ActivityProcessStatusEnum_P_BEGIN_PENDING, so renaming a constant changes which
        // translation is looked up.
        this.desc = new MultiLangEnumBridge(desc, "ActivityProcessStatusEnum_" + name(), "hr-hlcm-common");
    }

    public MultiLangEnumBridge getDesc() {
        return desc;
    }

    /**
     * 按签署活动及其流程状态取过程状态，不存在时为null
     */
    public static ActivityProcessStatusEnum getValueByKey(Long activityId, String processStatus) {
        for (ActivityProcessStatusEnum value : values()) {
            // Returns the first constant, in declaration order, whose tab's activity ID and whose
            // status value both equal the arguments; for example, P_BEGIN's activity with
            // PENDING's value yields P_BEGIN_PENDING.
            if (value.signTab.getActivityId().equals(activityId)
                    && value.processStatus.getValue().equals(processStatus)) {
                return value;
            }
        }
        return null;
    }
}
