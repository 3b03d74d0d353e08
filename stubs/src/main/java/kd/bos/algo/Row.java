// Stand-in for the Kingdee Cosmic interface kd.bos.algo.Row: one row of a DataSet, read by column name
// (case-insensitive).
package kd.bos.algo;

public interface Row {

    Object get(String column);

    default Long getLong(String column) {
        Object value = get(column);
        return value == null ? null : Long.valueOf(value instanceof Number ? ((Number) value).longValue()
                : Long.parseLong(value.toString().trim()));
    }
}
