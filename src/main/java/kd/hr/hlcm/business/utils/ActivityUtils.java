/*
 * Maps sign activity ids to business statuses and derives a display label and colour for an
 * activity's task status. The static map is filled once at class load. Electronic and paper begin
 * activities share BEGIN, and both check activities share CHECK. getActivityStatus picks a colour
 * from the task status and looks up a localized label, falling back to "-" when no status enum
 * applies.
 */
package kd.hr.hlcm.business.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.base.utils.msg.MultiLangEnumBridge;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.ActivityTaskStatusEnum;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class ActivityUtils {

    /**
     * Keyed by activity id; an id not registered below makes both lookups return null.
     */
    private static final Map<Long, BusinessStatusEnum> BUSINESS_STATUS_MAP = new HashMap<>();

    static {
        BUSINESS_STATUS_MAP.put(SignTabEnum.E_BEGIN.getActivityId(), BusinessStatusEnum.BEGIN);
        BUSINESS_STATUS_MAP.put(SignTabEnum.E_CONFIRM.getActivityId(), BusinessStatusEnum.CONFIRM);
        BUSINESS_STATUS_MAP.put(SignTabEnum.E_ESIGN.getActivityId(), BusinessStatusEnum.PSIGN);
        BUSINESS_STATUS_MAP.put(SignTabEnum.E_CSIGN.getActivityId(), BusinessStatusEnum.CSIGN);
        BUSINESS_STATUS_MAP.put(SignTabEnum.E_CHECK.getActivityId(), BusinessStatusEnum.CHECK);
        BUSINESS_STATUS_MAP.put(SignTabEnum.P_BEGIN.getActivityId(), BusinessStatusEnum.BEGIN);
        BUSINESS_STATUS_MAP.put(SignTabEnum.P_CHECK.getActivityId(), BusinessStatusEnum.CHECK);
        BUSINESS_STATUS_MAP.put(SignTabEnum.P_COMP.getActivityId(), BusinessStatusEnum.COMP);
    }

    private ActivityUtils() {
    }

    @Deprecated
    public static BusinessStatusEnum getBusinessStatus(String bizKey) {
        // Resolves bizKey to its sign tab, then to its activity id, then uses the same map as the
        // Long overload.
        return BUSINESS_STATUS_MAP.get(SignTabEnum.getSignEnum(bizKey).getActivityId());
    }

    public static BusinessStatusEnum getBusinessStatus(Long activityId) {
        return BUSINESS_STATUS_MAP.get(activityId);
    }

    public static ImmutablePair<String, String> getActivityStatus(DynamicObject activity) {
        String taskStatus = activity.getString("activityins.taskstatus");
        ActivityStatusEnum activityStatusEnum = null;
        // Colour used when the task status is empty, which also leaves the label as "-".
        String color = "#333";
        // 状态描述，根据当前活动任务类型获取
        if (HRStringUtils.isEmpty(taskStatus)) {
            color = "#333";
        }
        // 已终止
        else if (HRStringUtils.equals(taskStatus, ActivityTaskStatusEnum.TERMINATED.getCombKey())) {
            // Terminated uses a fixed status enum without an activity-specific lookup; for example
            // it returns the TERMINATED label with "#666666".
            activityStatusEnum = ActivityStatusEnum.TERMINATED;
            color = "#666666";
        } else {
            // 已完成
            if (HRStringUtils.equals(taskStatus, ActivityTaskStatusEnum.COMPLETED.getCombKey())) {
                color = "#1BA854";
            } else {
                // 待处理、处理中
                color = "#FF991C";
            }
            // Completed shows green and pending or in-progress shows orange; the label comes from
            // the activity id combined with the task status.
            activityStatusEnum = ActivityStatusEnum.getActivityStatusEnum(null,
                    activity.getLong("activityins.activity.id"), taskStatus);
        }
        // A null enum, from an empty status or a failed lookup, yields "-".
        String activityStatus = Optional.ofNullable(activityStatusEnum).map(ActivityStatusEnum::getBridge)
                .map(MultiLangEnumBridge::loadKDString).orElse("-");
        return ImmutablePair.of(activityStatus, color);
    }
}
