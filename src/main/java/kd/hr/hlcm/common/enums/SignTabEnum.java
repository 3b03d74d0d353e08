/*
 * Describes every tab of signing management for electronic (E_) and paper (P_) signing. Each
 * constant carries a signing activity id, the tab form, the standalone tab's list form and a
 * multilingual tab name. The static lookups go from a form id or an activity id back to the tab,
 * and the electronic and paper status enums read sourceListFormId from here.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 签署管理的页签：页签对应的签署活动、页签表单（即签署活动的业务对象）、独立页签的列表表单及页签名称。
 * 全部、已终止、已归档页签没有签署活动。
 */
public enum SignTabEnum {

    E_ALL(null, "hlcm_elec_alllist", "hlcm_elec_alltab", "电子签署-全部"),
    E_BEGIN(1010L, "hlcm_elec_beginlist", "hlcm_elec_begintab", "电子签署-发起签署"),
    E_CONFIRM(1020L, "hlcm_elec_confirmlist", "hlcm_elec_confirmtab", "电子签署-员工确认信息"),
    E_ESIGN(1030L, "hlcm_elec_esignlist", "hlcm_elec_esigntab", "电子签署-员工签署"),
    E_CSIGN(1040L, "hlcm_elec_csignlist", "hlcm_elec_csigntab", "电子签署-企业签署"),
    E_CHECK(1050L, "hlcm_elec_checklist", "hlcm_elec_checktab", "电子签署-签订审核"),
    E_STOP(null, "hlcm_elec_stoplist", "hlcm_elec_stoptab", "电子签署-已终止"),
    E_ARCHIVE(null, "hlcm_elec_archivelist", "hlcm_elec_archivetab", "电子签署-已归档"),
    P_BEGIN(1060L, "hlcm_paper_beginlist", "hlcm_paper_begintab", "纸质签署-发起签署"),
    P_COMP(1070L, "hlcm_paper_complist", "hlcm_paper_comptab", "纸质签署-完成签署"),
    P_CHECK(1080L, "hlcm_paper_checklist", "hlcm_paper_checktab", "纸质签署-签订审核"),
    P_STOP(null, "hlcm_paper_stoplist", "hlcm_paper_stoptab", "纸质签署-已终止"),
    P_ARCHIVE(null, "hlcm_paper_archivelist", "hlcm_paper_archivetab", "纸质签署-已归档");

    /**
     * Null for the all, stopped and archived tabs. The other tabs have ids 1010 to 1080, each used
     * once.
     */
    private final Long activityId;

    private final String sourceListFormId;

    private final String listFormId;

    private final MultiLangEnumBridge formName;

    SignTabEnum(Long activityId, String sourceListFormId, String listFormId, String formName) {
        this.activityId = activityId;
        this.sourceListFormId = sourceListFormId;
        this.listFormId = listFormId;
        // The resource id is built from the constant name, so E_BEGIN reads "SignTabEnum_E_BEGIN"
        // and renaming a constant changes its resource id.
        this.formName = new MultiLangEnumBridge(formName, "SignTabEnum_" + name(), "hr-hlcm-common");
    }

    public Long getActivityId() {
        return activityId;
    }

    public String getSourceListFormId() {
        return sourceListFormId;
    }

    public String getListFormId() {
        return listFormId;
    }

    public MultiLangEnumBridge getFormName() {
        return formName;
    }

    /**
     * 按页签表单或独立页签的列表表单取页签，不存在时为null
     */
    public static SignTabEnum getSignEnum(String formId) {
        for (SignTabEnum value : values()) {
            // Matches either form of a tab and returns the first constant in declaration order. A
            // null formId matches nothing and returns null.
            if (value.sourceListFormId.equals(formId) || value.listFormId.equals(formId)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 按签署活动取页签，不存在时为null
     */
    public static SignTabEnum getTabEnumByActivity(long activityId) {
        for (SignTabEnum value : values()) {
            // The null check skips tabs without an activity before unboxing. For example 1070
            // returns P_COMP and 1090 returns null.
            if (value.activityId != null && value.activityId == activityId) {
                return value;
            }
        }
        return null;
    }

    /**
     * 按列表表单取页签名称，不存在时为空串
     */
    public static String getTableNameByListFormId(String listFormId) {
        // Goes through getSignEnum, so either form id works: "hlcm_paper_comptab" yields the
        // 纸质签署-完成签署 name.
        SignTabEnum value = getSignEnum(listFormId);
        return value == null ? "" : value.formName.loadKDString();
    }
}
