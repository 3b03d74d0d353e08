/*
 * Lists the eight sign tabs whose pages getPageByKey resolves, each constant wrapping the
 * SignTabEnum of the same name.
 */
package kd.hr.hlcm.common.enums;

/**
 * 共享中心处理签署活动时展示的页面：有签署活动的页签按页签表单取独立页签的列表表单
 */
public enum ActivityListEnum {

    E_BEGIN(SignTabEnum.E_BEGIN),
    E_CONFIRM(SignTabEnum.E_CONFIRM),
    E_ESIGN(SignTabEnum.E_ESIGN),
    E_CSIGN(SignTabEnum.E_CSIGN),
    E_CHECK(SignTabEnum.E_CHECK),
    P_BEGIN(SignTabEnum.P_BEGIN),
    P_COMP(SignTabEnum.P_COMP),
    P_CHECK(SignTabEnum.P_CHECK);

    private final SignTabEnum signTab;

    ActivityListEnum(SignTabEnum signTab) {
        this.signTab = signTab;
    }

    /**
     * 按页签表单取展示的页面，不存在时为空串
     */
    public static String getPageByKey(String key) {
        for (ActivityListEnum value : values()) {
            // Scans in declaration order, and the first tab whose source list form ID equals key
            // wins; no match yields an empty string rather than null.
            if (value.signTab.getSourceListFormId().equals(key)) {
                return value.signTab.getListFormId();
            }
        }
        return "";
    }
}
