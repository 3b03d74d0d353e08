// Stand-in for the Kingdee Cosmic class kd.bos.orm.query.QFilter: a condition on a (dotted) field, joined with and/or,
// evaluated in memory on the store's rows.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a row passes: this condition, then each joined one in the order it was joined. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        for (Object fieldValue : found) {
            if (match(fieldValue)) {
                return true;
            }
        }
        return false;
    }

    /** The values a path reaches: entries give one value a row. */
    private static void collect(Object current, String path, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, found);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            return;
        }
        DynamicObject row = (DynamicObject) current;
        if (row.containsProperty(path)) {
            found.add(row.get(path));
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) { // field names are not case-sensitive
            found.add(row.get(row.values().keySet().stream().filter(path::equalsIgnoreCase).findFirst().orElse(path)));
            return;
        }
        Object head = row.get(path.substring(0, dot));
        if (head instanceof DynamicObject || head instanceof DynamicObjectCollection) {
            collect(head, path.substring(dot + 1), found);
        } else if ("id".equals(path.substring(dot + 1))) {
            found.add(head);
        }
    }

    private boolean match(Object fieldValue) {
        Object left = plain(fieldValue);
        // Only the compare keys listed below are accepted, and any other key throws; the
        // conditions are tested in Java on loaded rows, not sent to a database as SQL.
        switch (cp) {
            case "is null":
                return left == null || "".equals(left);
            case "is not null":
                return left != null && !"".equals(left);
            case "=":
                return compare(left, value) == 0;
            case "!=":
            case "<>":
                return compare(left, value) != 0;
            case ">":
                return left != null && compare(left, value) > 0;
            case ">=":
                return left != null && compare(left, value) >= 0;
            case "<":
                return left != null && compare(left, value) < 0;
            case "<=":
                return left != null && compare(left, value) <= 0;
            case "in":
                return in(left);
            case "not in":
                return !in(left);
            case "like":
                return left != null && like(String.valueOf(left), String.valueOf(value));
            default:
                throw new IllegalArgumentException("QFilter: unknown compare " + cp);
        }
    }

    private boolean in(Object left) {
        for (Object candidate : values(value)) {
            if (compare(left, candidate) == 0) {
                return true;
            }
        }
        return false;
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long one : (long[]) value) {
                list.add(one);
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Character) {
            return String.valueOf(value);
        }
        return value;
    }

    /** Compares a field value with a filter value: numbers by value, dates by time, the rest as text. */
    private static int compare(Object left, Object right) {
        right = plain(right);
        if (left == null && right instanceof Number) { // an empty reference or number is stored as 0
            left = 0L;
        }
        if (left == null || right == null) {
            return left == right ? 0 : ("".equals(left) || "".equals(right) ? 0 : left == null ? -1 : 1);
        }
        BigDecimal a = number(left);
        BigDecimal b = number(right);
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        // Text is ordered by UTF-16 char code here, not by a database collation as it would be in
        // SQL.
        return String.valueOf(left).compareTo(String.valueOf(right));
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) value);
        }
        return null;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests);
    }
}
