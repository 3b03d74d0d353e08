// Stand-in for the Kingdee Cosmic interface kd.bos.algo.Row: one row of a DataSet, read by column name
// (case-insensitive).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {

    Object get(String column);

    default Long getLong(String column) {
        Object value = get(column);
        return value == null ? null : Long.valueOf(value instanceof Number ? ((Number) value).longValue()
                : Long.parseLong(value.toString().trim()));
    }

    default Integer getInteger(String column) {
        Object value = get(column);
        return value == null ? null : Integer.valueOf(value instanceof Number ? ((Number) value).intValue()
                : Integer.parseInt(value.toString().trim()));
    }

    default String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    default BigDecimal getBigDecimal(String column) {
        Object value = get(column);
        return value == null ? null : new BigDecimal(value.toString());
    }

    default Date getDate(String column) {
        return (Date) get(column);
    }
}
