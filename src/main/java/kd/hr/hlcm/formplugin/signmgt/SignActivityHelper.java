/*
 * Resolves the localized display name of a processstatus value by setting it on a new in-memory
 * object of an entity and reading the combo option's name. When the entity gives no name,
 * hlcm_activity is used instead.
 */
package kd.hr.hlcm.formplugin.signmgt;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.utils.ComboUtils;

/**
 * 签署活动辅助：流程状态（processstatus）的显示名称
 */
public class SignActivityHelper {

    private static final String PROCESS_STATUS = "processstatus";

    private static final String ACTIVITY_ENTITY = "hlcm_activity";

    private SignActivityHelper() {
    }

    /**
     * 视图所属实体（列表为其单据）上流程状态取值的显示名称
     */
    public static String getComboStr(IFormView view, String proStatus) {
        // A null view falls back to hlcm_activity.
        return getComboStr(view == null ? ACTIVITY_ENTITY : view.getEntityId(), proStatus);
    }

    /**
     * 实体上流程状态取值的显示名称；实体没有该下拉项时取签署活动的
     */
    public static String getComboStr(String entityId, String proStatus) {
        String comboStr = comboName(HRStringUtils.isEmpty(entityId) ? ACTIVITY_ENTITY : entityId, proStatus);
        // An empty name from the given entity triggers a second lookup on hlcm_activity.
        return HRStringUtils.isEmpty(comboStr) ? comboName(ACTIVITY_ENTITY, proStatus) : comboStr;
    }

    private static String comboName(String entityId, String proStatus) {
        // The object exists only to resolve the option name, and nothing here saves it.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(entityId);
        dataEntity.set(PROCESS_STATUS, proStatus);
        return ComboUtils.getComboOptionLocaleName(dataEntity, PROCESS_STATUS);
    }
}
