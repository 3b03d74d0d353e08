/*
 * Compares multilingual strings language by language, over the languages the system reports as
 * enabled, which are fetched once per instance by init. Both public comparisons treat two empty
 * values as equal and one empty value as unequal, then check either every language or any
 * language. A successful any-match records the matching language number for getErrorNumber, and
 * setCompareEmpty controls whether empty texts can count as a match. Each instance keeps this
 * list, result and flag as mutable fields.
 */
package kd.hr.hlcm.business.domian.service.hismodel.helper;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 多语言比较工具
 *
 * <p>此工具重写了调用{@link LocaleString#equals(Object)}方法</p>
 */
public class LocaleStringComparator {

    /**
     * Loaded lazily by init; every method that iterates it must call init first.
     */
    List<EnabledLang> enabledLangList;
    /**
     * Set only when doCompareAnyMatch finds a match and never cleared on a miss, so after a false
     * result it may still hold an earlier match.
     */
    String errorNumber;
    /**
     * Cache for getEmptyLocaleString, built on first use.
     */
    ILocaleString emptyLocaleString;
    boolean isCompareEmpty = false; // 是否将“” 看为有效值来比较

    /**
     * 比较两个LocaleString所有语言字段是否有任意一组相等
     *
     * <p>Case1: a, b都为空,返回true</p>
     *
     * <p>Case2: a不为空，b为空，返回false</p>
     * <p>Case3: a不为空，b不为空，返回相同维度的两组语言值中是否有任意一组相等</p>
     */
    public boolean compareAnyMatch(ILocaleString localeStringA, ILocaleString localeStringB) {
        // Emptiness is judged over enabled languages only, so a value filled only in a language
        // that is not enabled counts as empty.
        init();
        boolean isAEmpty = isEmpty(localeStringA);
        boolean isBEmpty = isEmpty(localeStringB);
        if (isAEmpty && isBEmpty) {
            return true;
        } else if (isAEmpty || isBEmpty) {
            return false;
        } else {
            return doCompareAnyMatch(localeStringA, localeStringB);
        }
    }

    /**
     * 比较两个LocaleString所有语言字段是否全部相等
     */
    public boolean compareAllMatch(ILocaleString localeStringA, ILocaleString localeStringB) {
        // Same empty handling as compareAnyMatch; two non-empty values must agree in every enabled
        // language.
        init();
        boolean isAEmpty = isEmpty(localeStringA);
        boolean isBEmpty = isEmpty(localeStringB);
        if (isAEmpty && isBEmpty) {
            return true;
        } else if (isAEmpty || isBEmpty) {
            return false;
        } else {
            return doCompareAllMatch(localeStringA, localeStringB);
        }
    }

/**
     * 判断是否为空
     */
public boolean isBizEmpty(ILocaleString localeString) {
    // init is needed because isEmpty iterates enabledLangList.
    init();
if(localeString==null){
    return true;
}
return isEmpty(localeString);
}

    /**
     * 比较两个LocaleString所有语言字段是否相等
     */
    private boolean doCompareAllMatch(ILocaleString localeStringA, ILocaleString localeStringB) {
        // Returns false at the first enabled language whose two items differ according to
        // HRStringUtils.equals.
        for (EnabledLang enabledLang : enabledLangList) {
            if (!equals(localeStringA.getItem(enabledLang.getNumber()), localeStringB.getItem(enabledLang.getNumber()))) {
                return false;
            }
        }
        return true;
    }


    /**
     * 比较两个LocaleString所有语言字段是否有任意一组相等
     */
    boolean doCompareAnyMatch(ILocaleString localeStringA, ILocaleString localeStringB) {
        // Languages are checked in enabledLangList order, and the first match stops the loop and
        // becomes errorNumber.
        for (EnabledLang enabledLang : enabledLangList) {
            String number = enabledLang.getNumber();
            // Example: A is {zh:"x", en:""} and B is {zh:"y", en:""}. With the flag set, en
            // matches on two equal empty strings and errorNumber becomes en. Without it, the empty
            // items are skipped and the result is false.
            if (isCompareEmpty) {
                if (equals(localeStringA.getItem(number), localeStringB.getItem(number))) {

                    errorNumber = number;
                    return true;
                }
            } else {

                String itemA = localeStringA.getItem(number);
                String itemB = localeStringB.getItem(number);
                // isEmpty is checked before equals so that two empty or null items are never
                // counted as a match in this mode.
                if (!isEmpty(itemA) && !isEmpty(itemB) && itemA.equals(itemB)) {
                    errorNumber = number;
                    return true;
                }
            }
        }

        return false;
    }

    void init() {
        // After the first load, the list is reused for the life of the instance.
        if (this.enabledLangList == null) {
            IInteService service = ServiceFactory.getService(IInteService.class);
            this.enabledLangList = service.getEnabledLang();
        }
    }

    ILocaleString getEmptyLocaleString() {
        init();

        // Built once with "" for every enabled language; later calls return the same object.
        if (this.emptyLocaleString == null) {
            LocaleString localeString = new LocaleString("");
            for (EnabledLang enabledLang : enabledLangList) {
                localeString.setItem(enabledLang.getNumber(), "");
            }
            emptyLocaleString = localeString;
        }
        return emptyLocaleString;
    }


    /**
     * Returns true for null, and also when every enabled language item is empty.
     */
    boolean isEmpty(ILocaleString localeString) {
        if (localeString == null) {
            return true;
        }
        for (EnabledLang enabledLang : enabledLangList) {
            if (!isEmpty(localeString.getItem(enabledLang.getNumber()))) {
                return false;
            }
        }
        return true;
    }


    boolean isEmpty(String str) {
        return HRStringUtils.isEmpty(str);
    }

    /**
     * String equals方法可能存在null报错的问题，使用HRStringUtils替换
     */
    boolean equals(String strA, String strB) {
        return HRStringUtils.equals(strA, strB);
    }

    public String getErrorNumber() {
        return errorNumber;
    }

    public void setCompareEmpty(boolean compareEmpty) {
        isCompareEmpty = compareEmpty;
    }

    public List<EnabledLang> getEnabledLangList() {
        init();
        return enabledLangList;
    }
}
