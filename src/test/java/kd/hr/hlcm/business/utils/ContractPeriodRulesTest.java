/*
 * Calls ContractDurationCalculateHelper directly for end and start dates, and ContractSignUtils
 * for probation months, with no host runner. Dates pass through yyyy-MM-dd text at both ends, so
 * the assertions compare days only. End dates count forward from 2026-03-01 and stop a day early,
 * while start dates count back from an end and begin a day late, so the two directions meet.
 */
package kd.hr.hlcm.business.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hlcm.business.utils.ContractDurationCalculateHelper.CalculateFieldEnum;
import kd.hr.hlcm.common.enums.DateTimeUnitEnum;

/**
 * The arithmetic the sign applications rest on: the contract end (or start) date from a period, and the probation
 * period in months.
 */
public class ContractPeriodRulesTest {

    private static final ContractDurationCalculateHelper HELPER = ContractDurationCalculateHelper.getInstance();

    @Test
    public void endDateIsTheDayBeforeStartPlusPeriod() throws Exception {
        // 2026-03-01 plus 3 years is 2029-03-01; one day back gives 2029-02-28.
        assertEquals("2029-02-28", end(DateTimeUnitEnum.YEAR, "3"));
        assertEquals("half a year is six months", "2027-08-31", end(DateTimeUnitEnum.YEAR, "1.5"));
        // 0.1 × 365 is 36.5 days; 2027-03-01 plus 37 days, less one, is 2027-04-06, so the half
        // day counts as a whole one.
        assertEquals("other fractions of a year are days of 365", "2027-04-06", end(DateTimeUnitEnum.YEAR, "1.1"));
        // 0.5 × 30 gives 15 days: 2026-04-01 plus 15, less one, is 2026-04-15.
        assertEquals("fractions of a month are days of 30", "2026-04-15", end(DateTimeUnitEnum.MONTH, "1.5"));
        // 2.1 weeks is 14.7 days, taken as 15, which gives 2026-03-16 less one day.
        assertEquals("weeks round up to whole days", "2026-03-15", end(DateTimeUnitEnum.WEEK, "2.1"));
        assertEquals("2026-03-10", end(DateTimeUnitEnum.DAY, "10"));
    }

    @Test
    public void startDateIsTheDayAfterEndLessPeriod() throws Exception {
        // 2029-02-28 less 3 years is 2026-02-28; one day on gives 2026-03-01.
        Date start = HELPER.getCalculatedDate(DateTimeUnitEnum.YEAR, new BigDecimal("3"), day("2029-02-28"),
                CalculateFieldEnum.START_DATE);
        assertEquals("2026-03-01", format(start));
        start = HELPER.getCalculatedDate(DateTimeUnitEnum.YEAR, new BigDecimal("1.5"), day("2027-08-31"),
                CalculateFieldEnum.START_DATE);
        // 18 months before 2027-08-31 clamps to 2026-02-28, and one day on is 2026-03-01.
        assertEquals("half a year is six months back too", "2026-03-01", format(start));
    }

    @Test
    public void probationInWeeksOrDaysIsRoundedToTenthsOfAMonth() {
        // 8 × 7 = 56 days over 30 is 1.87, rounded to 1.9; 45 over 30 is 1.5; the third case stays
        // 6.
        assertEquals(new BigDecimal("1.9"), ContractSignUtils.calcProbationPeriodMonth(probation("8", "3")));
        assertEquals(new BigDecimal("1.5"), ContractSignUtils.calcProbationPeriodMonth(probation("45", "4")));
        assertEquals(new BigDecimal("6"), ContractSignUtils.calcProbationPeriodMonth(probation("6", "2")));
    }

    private static String end(DateTimeUnitEnum unit, String period) throws Exception {
        return format(HELPER.getCalculatedDate(unit, new BigDecimal(period), day("2026-03-01"), CalculateFieldEnum.END_DATE));
    }

    private static DynamicObject probation(String period, String unit) {
        // Builds a detached bill holding just the probation period and unit.
        DynamicObject bill = new DynamicObject(new DynamicObjectType("hlcm_contractapplynew"));
        bill.set("probationperiod", new BigDecimal(period));
        bill.set("probationunit", unit);
        return bill;
    }

    /**
     * Parses at midnight in the default time zone, matching format below, so dates round-trip by
     * day.
     */
    private static Date day(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
