/*
 * Product rules that an extension may change. The keyword-replacement extension is reached through
 * an HR plugin proxy, and the results of all its implementations are merged. The other rules
 * return fixed answers: true for every check, and the URL unchanged for downloads.
 */
package kd.hr.hlcm.business.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;

/**
 * 可由扩展改变的产品规则：未安装扩展时为标准产品的规则
 */
public class ProxyUtils {

    private ProxyUtils() {
    }

    /**
     * 合同模板关键字替换扩展：为签署申请单自定义关键字的值
     */
    public interface IKeyWordReplaceExt {

        /**
         * @return 关键字 -> 替换值
         */
        Map<String, String> getKeyWordRepMapWithCust(DynamicObject signBill, DynamicObject contractTemplateHis);
    }

    /**
     * 扩展自定义的关键字替换值，未安装扩展时为空
     */
    public static Map<String, String> getKeyWordRepMapWithCust(
        Function<IKeyWordReplaceExt, Map<String, String>> function) {
        // The proxy is created for the extension interface, keyed by the interface's class name,
        // with the other arguments left null.
        HRPluginProxy<IKeyWordReplaceExt> proxy = HRPlugInProxyFactory.create(null, IKeyWordReplaceExt.class,
            IKeyWordReplaceExt.class.getName(), null);
        Map<String, String> keyWordMap = new HashMap<>();
        // Each implementation's result is merged in turn and null results are skipped. With
        // putAll, a later map overwrites an earlier one on the same keyword.
        proxy.callReplace(function).forEach(map -> {
            if (map != null) {
                keyWordMap.putAll(map);
            }
        });
        // Never null: with no extension, or only null results, an empty map is returned.
        return keyWordMap;
    }

    /** 新建申请时校验合同开始日期不早于用工开始日期 */
    public static boolean isNewNeedCheckUseDate() {
        return true;
    }

    /** 初始化引入时校验合同开始日期不早于用工开始日期 */
    public static boolean isInitNeedCheckUseDate() {
        return true;
    }

    /** 发起签署时以任职经历刷新签署申请单上的人员信息 */
    public static boolean isFreshPersonInfo(DynamicObject signBill) {
        // The sign bill argument is not read; the answer is always true.
        return true;
    }

    /** 合同模板分录只能选一份主合同（校验合同大类） */
    public static boolean isEntryEntitySingleSelect() {
        return true;
    }

    /** 附件的实际下载地址 */
    public static String attachmentDownloadRealUrl(String url) {
        // Returns the given URL unchanged.
        return url;
    }
}
