/*
 * Calls the static helpers IDCardUtils and DateUtil directly. It checks a resident ID number under
 * type CN01 only, a by-day overlap test that treats a null end as open, and a remaining-time text.
 */
package kd.hr.hlcm.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The rules of kd.hr.hlcm.common the jobs rest on: the resident ID number check, date overlap and remaining time.
 */
public class CommonRulesTest {

    @Test
    public void residentIdNumberIsCheckedByLengthBirthDateAndCheckDigit() {
        // The check letter X is accepted in either case; the first argument is passed as null.
        assertTrue(IDCardUtils.validIdentityCardNo(null, "CN01", "11010519491231002X"));
        assertTrue(IDCardUtils.validIdentityCardNo(null, "CN01", "11010519491231002x"));
        assertFalse("wrong check digit", IDCardUtils.validIdentityCardNo(null, "CN01", "110105194912310021"));
        assertFalse("no such birth date", IDCardUtils.validIdentityCardNo(null, "CN01", "110105194902310025"));
        // A birth year of 2999 is rejected as lying in the future.
        assertFalse("born in the future", IDCardUtils.validIdentityCardNo(null, "CN01", "110105299912310023"));
        assertFalse("too short", IDCardUtils.validIdentityCardNo(null, "CN01", "1101051949123100"));
        // Under CN02 any string passes, since only CN01 numbers are checked.
        assertTrue("other papers are not checked", IDCardUtils.validIdentityCardNo(null, "CN02", "E1234567"));
    }

    @Test
    public void dateRangesOverlapByDayWithOpenEnds() throws Exception {
        // Ranges touching on 2025-12-31 overlap; ending a day earlier, on 12-30, they do not.
        assertTrue(DateUtil.isInterSection(day("2025-01-01"), day("2025-12-31"), day("2025-12-31"), day("2026-12-31")));
        assertFalse(DateUtil.isInterSection(day("2025-01-01"), day("2025-12-30"), day("2025-12-31"), day("2026-12-31")));
        // A null end runs on without limit, so a range ten years later still overlaps.
        assertTrue("no end date runs on", DateUtil.isInterSection(day("2020-01-01"), null, day("2030-01-01"), day("2030-02-01")));
    }

    @Test
    public void remainingTimeIsDaysHoursMinutesOrTimedOut() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 01-01 08:00 to 01-03 11:05 is 2 days, 3 hours and 5 minutes; swapping the order gives
        // the timed-out text instead of a negative span.
        assertEquals("2天3小时5分钟", DateUtil.getDateDiff(format.parse("2026-01-01 08:00"), format.parse("2026-01-03 11:05")));
        assertEquals("已超时", DateUtil.getDateDiff(format.parse("2026-01-03 11:05"), format.parse("2026-01-01 08:00")));
    }

    private static Date day(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }
}
