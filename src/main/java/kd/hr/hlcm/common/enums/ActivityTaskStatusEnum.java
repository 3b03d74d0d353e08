/*
 * Maps each activity task status to the string key it is compared by, and supplies the two
 * statuses that still count as to-do.
 */
package kd.hr.hlcm.common.enums;

import java.util.Arrays;
import java.util.List;

/**
 * 签署活动实例的任务状态（hrcs_activityins.taskstatus）
 */
public enum ActivityTaskStatusEnum {

    /** 待处理 */
    TO_HANDLE("TOHANDLE"),
    /** 处理中 */
    HANDLING("HANDLING"),
    /** 已完成 */
    COMPLETED("COMPLETED"),
    /** 已终止 */
    TERMINATED("TERMINATED");

    private final String combKey;

    ActivityTaskStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }

    /**
     * 待办的任务状态：待处理、处理中
     */
    public static List<String> getToDoStatusList() {
        // Builds a new fixed-size list on every call, TOHANDLE then HANDLING; adding to it throws
        // UnsupportedOperationException.
        return Arrays.asList(TO_HANDLE.combKey, HANDLING.combKey);
    }
}
