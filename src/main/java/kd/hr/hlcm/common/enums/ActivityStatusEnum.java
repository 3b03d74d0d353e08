/*
 * Derives a bill's current activity status from its handle status, the activity and the activity
 * task status. There are seventeen constants: TERMINATED, plus a pending and a completed constant
 * for each of eight tabs. Each constant carries a localized label.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 签署申请单当前签署活动的状态：由活动所在页签及活动任务是否已完成得出，流程终止时为已终止
 */
public enum ActivityStatusEnum {

    TERMINATED(null, false, "已终止"),
    P_TO_LAUNCH(SignTabEnum.P_BEGIN, false, "待发起签署"),
    P_LUNCHED(SignTabEnum.P_BEGIN, true, "已发起签署"),
    P_TO_COMPLETE(SignTabEnum.P_COMP, false, "待完成签署"),
    P_COMPLETED(SignTabEnum.P_COMP, true, "已完成签署"),
    P_TO_CHECK(SignTabEnum.P_CHECK, false, "待审核"),
    P_CHECKED(SignTabEnum.P_CHECK, true, "已审核"),
    E_TO_LAUNCH(SignTabEnum.E_BEGIN, false, "待发送签署通知"),
    E_LUNCHED(SignTabEnum.E_BEGIN, true, "已发送签署通知"),
    E_TO_CONFIRM(SignTabEnum.E_CONFIRM, false, "待员工确认信息"),
    E_CONFIRMED(SignTabEnum.E_CONFIRM, true, "员工已确认信息"),
    E_P_TO_SIGN(SignTabEnum.E_ESIGN, false, "待员工签署"),
    E_P_SIGNED(SignTabEnum.E_ESIGN, true, "员工已签署"),
    E_C_TO_SIGN(SignTabEnum.E_CSIGN, false, "待企业签署"),
    E_C_SIGNED(SignTabEnum.E_CSIGN, true, "企业已签署"),
    E_TO_CHECK(SignTabEnum.E_CHECK, false, "待审核"),
    E_CHECKED(SignTabEnum.E_CHECK, true, "已审核");

    private final SignTabEnum signTab;

    private final boolean completed;

    private final MultiLangEnumBridge bridge;

    ActivityStatusEnum(SignTabEnum signTab, boolean completed, String desc) {
        this.signTab = signTab;
        this.completed = completed;
        this.bridge = new MultiLangEnumBridge(desc, "ActivityStatusEnum_" + name(), "hr-hlcm-common");
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    public String loadKDString() {
        return bridge.loadKDString();
    }

    /**
     * 取签署活动的状态
     *
     * @param handleStatus 签署申请单的处理状态，可为空
     * @param activityId 签署活动
     * @param taskStatus 活动实例的任务状态
     * @return 活动状态，活动不属于任何页签时为null
     */
    public static ActivityStatusEnum getActivityStatusEnum(String handleStatus, Long activityId, String taskStatus) {
        // Termination takes priority: a handle status of PROCESSEND or a task status of TERMINATED
        // returns TERMINATED before any tab is looked up.
        if (HandleStatusEnum.PROCESSEND.getCombKey().equals(handleStatus)
                || ActivityTaskStatusEnum.TERMINATED.getCombKey().equals(taskStatus)) {
            return TERMINATED;
        }
        SignTabEnum signTab = activityId == null ? null : SignTabEnum.getTabEnumByActivity(activityId);
        // Anything other than COMPLETED, including TO_HANDLE, HANDLING or null, counts as not
        // completed; for example, E_ESIGN's activity with HANDLING gives E_P_TO_SIGN.
        boolean completed = ActivityTaskStatusEnum.COMPLETED.getCombKey().equals(taskStatus);
        for (ActivityStatusEnum value : values()) {
            // The signTab null guard makes a null activity, or a tab lookup that yields null,
            // return null. TERMINATED never matches here because its tab is null while signTab is
            // not.
            if (signTab != null && value.signTab == signTab && value.completed == completed) {
                return value;
            }
        }
        return null;
    }
}
