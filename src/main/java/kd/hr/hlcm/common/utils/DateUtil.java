/*
 * Gives a day-level overlap test for two date ranges with open ends, and a countdown text from a
 * given time to a deadline.
 */
package kd.hr.hlcm.common.utils;

import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 日期工具
 */
public class DateUtil {

    private static final long MINUTE_MILLIS = 60 * 1000L;

    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;

    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    private DateUtil() {
    }

    /**
     * 两个日期区间（按天，含首尾）是否有交集；开始日期为空视为无下限，结束日期为空视为无上限
     */
    public static boolean isInterSection(Date startDate1, Date endDate1, Date startDate2, Date endDate2) {
        // Two ranges overlap when each start is not after the other's end. For day 1–10 and day
        // 10–20 both checks pass, so sharing one day counts as overlap.
        return notAfter(startDate1, endDate2) && notAfter(startDate2, endDate1);
    }

    private static boolean notAfter(Date startDate, Date endDate) {
        // A null on either side passes, which makes a missing bound open. Times are cut to the day
        // first, so hours on the same date never decide the result.
        return startDate == null || endDate == null
                || !HRDateTimeUtils.truncateDate(startDate).after(HRDateTimeUtils.truncateDate(endDate));
    }

    /**
     * 距截止时间的剩余时间，如“2天3小时5分钟”；已过截止时间时为“已超时”
     *
     * @param now 当前时间
     * @param deadLine 截止时间
     */
    public static String getDateDiff(Date now, Date deadLine) {
        long millis = deadLine.getTime() - now.getTime();
        if (millis <= 0) {
            return ResManager.loadKDString("已超时", "DateUtil_0", "hr-hlcm-common");
        }
        // Example: 183,900,000 ms gives 2 days, then 3 hours from the 11,100,000 ms left, then 5
        // minutes from 300,000 ms. Seconds are dropped, so 59 seconds left reads as 0, 0 and 0.
        long days = millis / DAY_MILLIS;
        long hours = millis % DAY_MILLIS / HOUR_MILLIS;
        long minutes = millis % HOUR_MILLIS / MINUTE_MILLIS;
        return String.format(Locale.ROOT, ResManager.loadKDString("%1$d天%2$d小时%3$d分钟", "DateUtil_1", "hr-hlcm-common"),
                days, hours, minutes);
    }
}
