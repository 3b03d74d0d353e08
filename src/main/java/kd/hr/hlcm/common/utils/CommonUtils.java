/*
 * Supplies three helpers: compareDyo lists which fields differ between a record and its history
 * entry, buildMsgParam turns such a list of names into one change message, and getStringToMap
 * reads a message body written either as JSON or as Map.toString() text.
 */
package kd.hr.hlcm.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 通用工具
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 比较数据与其变更记录，返回取值不同的字段的显示名称
     *
     * @param dataEntity 当前数据
     * @param hisEntity 变更记录
     * @param mapKeys 当前数据的字段 -> 变更记录中对应的字段
     * @return 变更了的字段名称，按mapKeys的顺序
     */
    public static List<String> compareDyo(DynamicObject dataEntity, DynamicObject hisEntity,
            Map<String, String> mapKeys) {
        List<String> changedNames = new ArrayList<>(mapKeys.size());
        mapKeys.forEach((key, hisKey) -> {
            // Both sides go through toText, so null and an empty string count as equal, and
            // references are compared by primary key. Names are added in the map's iteration
            // order.
            if (!Objects.equals(toText(dataEntity.get(key)), toText(hisEntity.get(hisKey)))) {
                LocaleString displayName = dataEntity.getDataEntityType().getProperty(key).getDisplayName();
                String name = displayName == null ? null : displayName.getLocaleValue();
                // Falls back to the field key when the property has no display name in the current
                // language.
                changedNames.add(HRStringUtils.isEmpty(name) ? key : name);
            }
        });
        return changedNames;
    }

    private static String toText(Object value) {
        // A referenced object becomes its primary key, a multilingual text becomes its
        // current-language value, and null becomes the empty string. For example, a reference with
        // key 100 becomes "100".
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        } else if (value instanceof LocaleString) {
            value = ((LocaleString) value).getLocaleValue();
        }
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 组装变更提示：“名称、描述发生变更”；无变更时为空串
     */
    public static String buildMsgParam(List<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return "";
        }
        // Example: ["名称", "描述"] is joined with 、 and fills the %s placeholder.
        return String.format(Locale.ROOT, ResManager.loadKDString("%s发生变更", "CommonUtils_0", "hr-hlcm-common"),
                String.join("、", keys));
    }

    /**
     * 把消息内容转为Map：支持JSON，及Map.toString()的“{key=value, ...}”形式
     */
    public static Map<String, Object> getStringToMap(String content) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (HRStringUtils.isEmpty(content)) {
            return map;
        }
        try {
            // A parsed JSONObject is itself a Map, so valid JSON is returned as parsed. A null
            // result falls through to the key=value parsing below.
            Map<String, Object> json = JSON.parseObject(content);
            if (json != null) {
                return json;
            }
        } catch (JSONException e) {
            // 不是JSON，按“{key=value, ...}”解析
        }
        // Example: "{a=1, b=x}" loses its braces, is split on commas and yields a→"1" and b→"x".
        // Keys and values are trimmed, and every value stays a string.
        String body = content.trim();
        if (body.startsWith("{") && body.endsWith("}")) {
            body = body.substring(1, body.length() - 1);
        }
        for (String pair : body.split(",")) {
            int index = pair.indexOf('=');
            // Pieces with no equals sign, or starting with one, have no key and are skipped.
            if (index > 0) {
                map.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
        return map;
    }
}
