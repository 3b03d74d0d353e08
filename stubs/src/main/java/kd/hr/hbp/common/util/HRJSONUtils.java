// Stand-in for the Kingdee Cosmic HR platform class kd.hr.hbp.common.util.HRJSONUtils: JSON through fastjson.
package kd.hr.hbp.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public final class HRJSONUtils {

    private HRJSONUtils() {
    }

    public static <T> T cast(String json, Class<T> type) throws IOException {
        try {
            return JSON.parseObject(json, type);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }

    /** A custom parameter (a number, or a number as text) as a Long; 0 when empty. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : Long.valueOf(text);
    }
}
