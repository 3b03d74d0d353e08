/*
 * Keeps a contract's start date, end date and period (with its unit) consistent with each other as
 * the user edits one of them in an IDataModel. calcContractDurationRelatedFields is the entry
 * point. It dispatches on the changed property name either to periodDateFieldChanged, when a date
 * changed, or to periodChanged, when the period or its unit changed. Those methods then derive the
 * missing date through calculateStartDateOrEndDate and getCalculatedDate, or derive the period
 * through calculateContractDurationAndSetVal, and write the result back through ModelUtils. Date
 * ranges are inclusive in both directions: an end date is the start plus the period minus one day,
 * and a period counts both end days.
 */
package kd.hr.hlcm.business.utils;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;

import kd.bos.armor.core.util.AssertUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.common.enums.DateTimeUnitEnum;

public class ContractDurationCalculateHelper {
    private static final Log LOGGER = LogFactory.getLog(ContractDurationCalculateHelper.class);
    private static final int WEEK_DAYS = 7;     // 一周7天
    private static final int YEAR_DAYS = 365;   // 一年365天
    private static final int MONTH_DAYS = 30;   // 一月按照30天计算
    private static final int PERIOD_SCALE = 1;  // 保留period字段的小数位数为1

    /**
     * Only changes to these four properties trigger any recalculation. Every other property name
     * is ignored.
     */
    private static final HashSet<String> PROPERTY_NAMESET_NEEDCALC = Sets.newHashSet("period","startdate","periodunit","enddate");
    private static final ContractDurationCalculateHelper CONTRACT_DURATION_CALCULATE_HELPER = new ContractDurationCalculateHelper();

    public static ContractDurationCalculateHelper getInstance() {
        return CONTRACT_DURATION_CALCULATE_HELPER;
    }

    /**
     * A change that clears the field does nothing, so clearing a date never wipes the other
     * fields. Changing enddate can only fill an empty period. Changing startdate recomputes
     * enddate when a period exists.
     */
    public void calcContractDurationRelatedFields(IDataModel model, String propertyNameChanged) {

        // 不需更改的字段不进行处理
        if (!PROPERTY_NAMESET_NEEDCALC.contains(propertyNameChanged)) {
            return;
        }

        DynamicObject dynamicObject = model.getDataEntity();
        boolean isPropertyChangedEmpty = HRObjectUtils.isEmpty(dynamicObject.get(propertyNameChanged));
        if (isPropertyChangedEmpty) {
            return;
        }

        switch (propertyNameChanged) {
            case "enddate":
                periodDateFieldChanged(model, CalculateFieldEnum.START_DATE);
                break;
            case "startdate":
                periodDateFieldChanged(model, CalculateFieldEnum.END_DATE);
                break;
            case "period":
            case "periodunit":
                periodChanged(model);
                break;
            default:
                break;
        }
    }

    /**
     * 证照期限变化
     * 1、若：开始日期为空并且结束日期不为空
     *        根据结束日期和证照期限反算开始日期
     * 2、若：开始日期不为空
     *        根据开始日期和证照期限计算结束日期
     * 3、若：开始和结束日期都为空
     *        不进行合同期限相关动作
     *
     */
    private void periodChanged(IDataModel model) {
        DynamicObject dynamicObject = model.getDataEntity();

        //是否开始结束时间都为空
        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");
        boolean isEmptyStartDateAndEndDate = HRObjectUtils.isEmpty(startDate) && HRObjectUtils.isEmpty(endDate);

        BigDecimal period = dynamicObject.getBigDecimal("period");
        // A missing or zero period gives nothing to add. If both dates are empty, there is no
        // anchor to add the period to.
        if (isEmptyStartDateAndEndDate || HRObjectUtils.isEmpty(period) || BigDecimal.ZERO.compareTo(period) == 0) {
            return;
        }

        // The start date takes precedence. The start date is only back-calculated from the end
        // date when the start is empty.
        if (!HRObjectUtils.isEmpty(startDate)) {
            // 开始时间不为空，根据开始时间+期限时长计算结束时间
            calculateStartDateOrEndDate(model, CalculateFieldEnum.END_DATE);
            return;
        }
        // 结束时间不为空
        calculateStartDateOrEndDate(model, CalculateFieldEnum.START_DATE);
    }

    /**
     * 证照起止日期字段变化
     *
     * @param calculateField 需要计算的字段，即变更了的字段的另外一面
     */
    private void periodDateFieldChanged(IDataModel model, CalculateFieldEnum calculateField) {
        DynamicObject dynamicObject = model.getDataEntity();

        BigDecimal period = dynamicObject.getBigDecimal("period");

        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");

        switch (calculateField) {
        // 结束日期变化：期限为空时根据起止日期计算期限时长
            case START_DATE:
                // After the end date changes, the start date is never recalculated. The period is
                // only filled in when a start date exists and the period is empty or zero, so an
                // existing period is preserved.
                if (!HRObjectUtils.isEmpty(startDate) && (HRObjectUtils.isEmpty(period) || period.compareTo(BigDecimal.ZERO) == 0)) {
                    calculateContractDurationAndSetVal(model);
                }
                break;
         // 开始日期变化：有期限时推算结束日期，否则根据起止日期计算期限时长
            case END_DATE:
                // After the start date changes, a positive period moves the end date. Without one,
                // the period is derived from the two dates if the end date is set. Otherwise the
                // method only logs.
                if (!HRObjectUtils.isEmpty(period) && period.compareTo(BigDecimal.ZERO) > 0) {
                    calculateStartDateOrEndDate(model, calculateField);
                } else if (Objects.nonNull(endDate)) {
                    calculateContractDurationAndSetVal(model);
                } else {
                    LOGGER.info("period|{}", period);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 计算合同开始日期或者结束日期
     *
     * @param calculateField 需要计算的字段
     */
    private void calculateStartDateOrEndDate(IDataModel model, CalculateFieldEnum calculateField) {
        DynamicObject dynamicObject = model.getDataEntity();

        int periodUnit = dynamicObject.getInt("periodunit");

        // The stored periodunit integer is mapped to DateTimeUnitEnum by ordinal. An unmapped or
        // EMPTY unit stops the calculation without touching the model.
        DateTimeUnitEnum unitEnumByOrdinal = DateTimeUnitEnum.getUnitEnumByOrdinal(periodUnit);

        BigDecimal period = dynamicObject.getBigDecimal("period");

        if (unitEnumByOrdinal == DateTimeUnitEnum.EMPTY ||
                calculateField == CalculateFieldEnum.EMPTY ||
                HRObjectUtils.isEmpty(period)) {
            return;
        }

        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");

        Date secondDate;

        String field;
        switch (calculateField) {
        //根据合同结束日期推算合同开始日期
            case START_DATE:
                // The other date serves as the reference. When this path is reached from the
                // dispatcher, that reference is the non-empty field that triggered it.
                secondDate = endDate;
                field = "startdate";
                break;
         //根据合同开始日期推算合同结束日期
            case END_DATE:
                secondDate = startDate;
                field = "enddate";
                break;
            default:
                return;
        }

        Date firstDate = getCalculatedDate(unitEnumByOrdinal, period, secondDate, calculateField);

        ModelUtils.setDateValue(field, firstDate, model);
    }

    /**
     * 计算合同开始或者结束日期
     *
     * @param periodUnit  合同期限类型
     * @param period      合同期限时长
     * @param secondDate  参考日期
     * @param calculateField 计算的字段，secondDate根据CalculateField值确定含义
     */
    public Date getCalculatedDate(DateTimeUnitEnum periodUnit, BigDecimal period, Date secondDate, CalculateFieldEnum calculateField) {
        AssertUtil.notNull(periodUnit, "periodUnit cannot be null!");
        AssertUtil.notNull(period, "period cannot be null!");
        AssertUtil.notNull(secondDate, "secondDate cannot be null!");

        // The offset of -1 day makes the end date inclusive; it is flipped to +1 day when
        // computing a start date. For example, a start S with a period of 1 month gives the end S
        // + 1 month - 1 day, and going back from that end gives S again.
        int offsetDay = -1;

        switch (calculateField) {
        //根据合同结束日期推算合同开始日期
            case START_DATE:
                // 起始时间 = 终止时间 - 期限时长 (期限时长为负数)
                period = BigDecimal.ZERO.subtract(period);
                offsetDay = 0 - offsetDay;
                break;
        //根据合同开始日期推算合同结束日期
            case END_DATE:
                break;
            default:
                throw new KDBizException("CalculateFieldEnum is incorrect!");
        }

        // intValue truncates toward zero, so the fractional part keeps the period's sign. For
        // example, -1.3 splits into -1 and -0.3.
        int periodIntegerPart = period.intValue(); //合同期限的整数部分 以下都是合同期限的计算
        BigDecimal periodFractionalPart = period.subtract(new BigDecimal(periodIntegerPart)); //合同期限的小数部分

        Date firstDate; //计算结果合同开始或结束日期
        switch (periodUnit) {
            case YEAR:
                Date dateYearResult = HRDateTimeUtils.addYear(secondDate, periodIntegerPart);

                //处理0.5情况。（按照一年6个月计算）
                if (periodFractionalPart.abs().compareTo(new BigDecimal("0.5")) == 0) {
                    firstDate = HRDateTimeUtils.addMonth(dateYearResult, periodFractionalPart.signum() * 6);
                    break;
                }
                // 处理比如1.3 年的情况，（转化为天数计算，按照一年365天）
                int remainderYearDays = periodFractionalPart.multiply(new BigDecimal(YEAR_DAYS)).setScale(0, RoundingMode.HALF_UP).intValue();
                firstDate = HRDateTimeUtils.addDay(dateYearResult, remainderYearDays);
                break;
            case MONTH:
                Date dateMonthResult = HRDateTimeUtils.addMonth(secondDate, periodIntegerPart);
                //处理比如1.3 月的情况，（转化为天数计算，按照一个月30天）
                int remainderMonthDays = periodFractionalPart.multiply(BigDecimal.valueOf(MONTH_DAYS)).setScale(0, RoundingMode.HALF_UP).intValue();
                firstDate = HRDateTimeUtils.addDay(dateMonthResult, remainderMonthDays);
                break;
            case WEEK:
                // Weeks are converted wholly to days with ROUND_UP, which rounds away from zero.
                // For example, 1.5 weeks is 10.5 days, rounded to 11, and -1.5 weeks becomes -11.
                int weekResult = period.multiply(new BigDecimal(WEEK_DAYS)).setScale(0, BigDecimal.ROUND_UP).intValue();
                firstDate = HRDateTimeUtils.addDay(secondDate, weekResult);
                break;
            case DAY:
                // A fractional day count is rounded away from zero. For example, 2.3 days becomes
                // 3.
                int dayResult = period.setScale(0, BigDecimal.ROUND_UP).intValue();
                firstDate = HRDateTimeUtils.addDay(secondDate, dayResult);
                break;
            default:
                throw new KDBizException("periodUnit is incorrect!");
        }
        return HRDateTimeUtils.addDay(firstDate, offsetDay);
    }

    /**
     * 计算证照期限
     */
    private void calculateContractDurationAndSetVal(IDataModel model) {
        DynamicObject dynamicObject = model.getDataEntity();

        int periodUnit = dynamicObject.getInt("periodunit");

        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");

        BigDecimal daysDiff;

        DateTimeUnitEnum unitEnumByOrdinal = DateTimeUnitEnum.getUnitEnumByOrdinal(periodUnit);
        switch (unitEnumByOrdinal) {
            case YEAR:
                // The day difference plus one counts both end days, which matches the -1 offset
                // used when deriving dates. The count is divided by 365 days per year to one
                // decimal place. For example, a difference of 364 days gives 365 / 365 = 1.0.
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate)).add(BigDecimal.valueOf(1)).divide(BigDecimal.valueOf(YEAR_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
                break;
            case MONTH:
                // The same inclusive count is used here with 30 days per month. For example, a
                // difference of 59 days gives 60 / 30 = 2.0.
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate)).add(BigDecimal.valueOf(1)).divide(BigDecimal.valueOf(MONTH_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
                break;
            case WEEK:
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate)).add(BigDecimal.valueOf(1)).divide(BigDecimal.valueOf(WEEK_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
                break;
            case DAY:
                // Days need no division, so the inclusive day count is stored directly.
                daysDiff = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate)).add(BigDecimal.valueOf(1));
                break;
            default:
                return;
        }
        // An end date before the start date gives a non-positive result. In that case the period
        // is stored as zero rather than negative.
        if (BigDecimal.ZERO.compareTo(daysDiff) >= 0) {
            ModelUtils.setBigDecimalValue("period", BigDecimal.ZERO, model);
            return;
        }
        ModelUtils.setBigDecimalValue("period", daysDiff, model);
    }

    /**
     * Tells getCalculatedDate which date to derive. EMPTY stops calculateStartDateOrEndDate early,
     * while getCalculatedDate rejects it with an exception.
     */
    public enum CalculateFieldEnum {
        EMPTY, START_DATE, END_DATE
    }
}
