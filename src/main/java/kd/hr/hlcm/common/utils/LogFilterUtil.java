/*
 * Serialises a list of maps to JSON for logging after passing each map through
 * LogPrivacyUtil.filterPrivacyProp with a list of property names, either the default set or one
 * given by the caller.
 */
package kd.hr.hlcm.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.hr.hbp.common.util.LogPrivacyUtil;

/**
 * 日志脱敏工具：打印前把隐私字段的值替换为***
 */
public class LogFilterUtil {

    /**
     * 默认的隐私字段：姓名、手机号、工号/证件号码、地址
     */
    private static final List<String> DEFAULT_PRIVACY_PROPS = Arrays.asList("name", "phone", "number", "addressinfo");

    private LogFilterUtil() {
    }

    /**
     * 按默认隐私字段脱敏后的日志串
     */
    public static String getLogStrForList(List<Map<String, Object>> list) {
        return getLogStrForList(list, DEFAULT_PRIVACY_PROPS);
    }

    /**
     * 按指定隐私字段脱敏后的日志串
     */
    public static String getLogStrForList(List<Map<String, Object>> list, Collection<String> privacyProps) {
        // A null list yields the literal text "null" instead of an exception.
        if (list == null) {
            return "null";
        }
        // Any Collection is copied into one ArrayList, which is reused for every map in the
        // stream.
        List<String> props = new ArrayList<>(privacyProps);
        return JSON.toJSONString(list.stream().map(map -> LogPrivacyUtil.filterPrivacyProp(map, props))
                .collect(Collectors.toList()));
    }
}
