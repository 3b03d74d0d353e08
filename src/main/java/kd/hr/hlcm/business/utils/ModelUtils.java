/*
 * Setters for a form data model that compare the new value with the current one and call setValue
 * only when they differ. This avoids firing value-change handling when nothing really changed.
 */
package kd.hr.hlcm.business.utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 模型赋值：值有变化时才赋值，避免重复触发值改变事件
 */
public class ModelUtils {

    private ModelUtils() {
    }

    /** 日期按天比较 */
    public static void setDateValue(String field, Date value, IDataModel model) {
        Object oldValue = model.getValue(field);
        // A current value that is not a Date is treated as null.
        Date oldDate = oldValue instanceof Date ? HRDateTimeUtils.truncateDate((Date) oldValue) : null;
        Date newDate = value == null ? null : HRDateTimeUtils.truncateDate(value);
        // Compared by day only: 09:00 and 14:00 on the same day count as equal and nothing is set.
        // When they differ, the untruncated value is stored.
        if (!Objects.equals(oldDate, newDate)) {
            model.setValue(field, value);
        }
    }

    /** 数值按大小比较 */
    public static void setBigDecimalValue(String field, BigDecimal value, IDataModel model) {
        Object oldValue = model.getValue(field);
        // compareTo ignores scale, so 1.0 and 1.00 count as equal. If either side is not a
        // BigDecimal or the new value is null, Objects.equals is used.
        boolean same = oldValue instanceof BigDecimal && value != null
            ? ((BigDecimal) oldValue).compareTo(value) == 0 : Objects.equals(oldValue, value);
        if (!same) {
            model.setValue(field, value);
        }
    }
}
