/*
 * Converts the rows of a template variable entry into keyword mapping params. It makes one param
 * per row, in row order.
 */
package kd.hr.hlcm.business.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;

/**
 * 合同模板工具
 */
public class TemplateUtils {

    private TemplateUtils() {
    }

    /**
     * 模板变量分录（varmap_entryentity）转为关键字映射：
     * varflag 变量、entitynumber/entityname 实体、entityfield 字段、varvalue 字段名称
     */
    public static List<KeyWordMappingEntryParam> entryEntity2KeyWordMappingEntryParams(
        DynamicObjectCollection entryEntity) {
        // The list is presized to the row count. An empty collection yields an empty list, and a
        // null collection throws here.
        List<KeyWordMappingEntryParam> params = new ArrayList<>(entryEntity.size());
        for (DynamicObject entry : entryEntity) {
            KeyWordMappingEntryParam param = new KeyWordMappingEntryParam();
            // Each row's columns are copied as strings with no filtering or checks, so a blank row
            // still produces a param with empty or null fields.
            param.setWordField(entry.getString("varflag"));
            param.setEntityNumber(entry.getString("entitynumber"));
            param.setEntityName(entry.getString("entityname"));
            param.setEntityField(entry.getString("entityfield"));
            param.setEntityFieldName(entry.getString("varvalue"));
            params.add(param);
        }
        return params;
    }
}
