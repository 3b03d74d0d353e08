// Part of the stand-in host (not a platform class): turns store rows into the Maps other apps' services answer with.
package kd.host.apps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class AppRows {

    private AppRows() {
    }

    /** A row as a Map: plain fields as they are, a reference "x" as "x_id" (its id) and "x" (its name). */
    public static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        row.values().forEach((key, value) -> {
            if (value instanceof DynamicObject) {
                map.put(key + "_id", ((DynamicObject) value).getPkValue());
                map.put(key, ((DynamicObject) value).getString("name"));
            } else if (!(value instanceof DynamicObjectCollection)) {
                map.put(key, value == null || value instanceof Number || value instanceof Boolean
                        || value instanceof java.util.Date ? value : row.getString(key));
            }
        });
        return map;
    }

    public static List<Map<String, Object>> toMaps(List<DynamicObject> rows) {
        List<Map<String, Object>> maps = new ArrayList<>(rows.size());
        rows.forEach(row -> maps.add(toMap(row)));
        return maps;
    }

    /** The answer shape of the hpfs services: success, errorMsg and data. */
    public static Map<String, Object> result(boolean success, String errorMsg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("errorMsg", errorMsg);
        result.put("data", data);
        return result;
    }
}
