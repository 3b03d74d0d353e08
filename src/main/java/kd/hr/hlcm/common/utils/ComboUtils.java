/*
 * Turns the stored value of a drop-down field into the option name shown to users by reading the
 * field's ComboProp metadata from the entity type.
 */
package kd.hr.hlcm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

/**
 * 下拉列表字段工具
 */
public class ComboUtils {

    private ComboUtils() {
    }

    /**
     * 取下拉列表字段当前取值的显示名称；字段不是下拉列表或取值不在选项中时为空串
     *
     * @param dataEntity 数据
     * @param fieldKey 下拉列表字段
     */
    public static String getComboOptionLocaleName(DynamicObject dataEntity, String fieldKey) {
        DynamicProperty property = dataEntity.getDataEntityType().getProperty(fieldKey);
        String value = dataEntity.getString(fieldKey);
        // Falls through to the empty string when the property is not a combo, the field holds
        // null, or no option value equals the stored string.
        if (property instanceof ComboProp && value != null) {
            for (ValueMapItem item : ((ComboProp) property).getComboItems()) {
                if (value.equals(item.getValue())) {
                    return item.getName().getLocaleValue();
                }
            }
        }
        return "";
    }
}
