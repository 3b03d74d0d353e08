/*
 * Blocks override imports of contract reasons from changing an existing reason's group, create
 * organization or control strategy. Source rows are matched to stored reasons by number with a
 * single query. A row whose non-blank imported value differs from the stored one is cancelled with
 * one message. Rows with a new number and all other import types pass unchecked.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

public class ContractReasonImportPlugin extends AbstractFormPlugin {

    public void initImportData(InitImportDataEventArgs evt) {
        Map<String, Object> option = evt.getOption();
        String optionCode = (String)option.get("importtype");
        // Only the "override" and "overridenew" import types can update existing records, so only
        // they are checked.
        if (HRStringUtils.equals(optionCode, "override") || HRStringUtils.equals(optionCode, "overridenew")) {
            List<Map<String, Object>> sourceDataList = evt.getSourceDataList();
            // Numbers are collected into a set so the existing reasons are fetched in one "in"
            // query rather than one query per row.
            Set<String> nums = new HashSet<>(sourceDataList.size());

            for (Map<String, Object> map : sourceDataList) {
                String num = (String) map.get("number");
                nums.add(num);
            }

            QFilter filter = new QFilter("number", "in", nums);
            DynamicObject[] dys = CommonRepository.query("hlcm_contractreason", "", new QFilter[] {filter});
            // If two stored reasons share a number, the merge function keeps the later one.
            Map<String, DynamicObject> numToDy =
                Arrays.stream(dys).collect(Collectors.toMap((dy) -> dy.getString("number"), (dy) -> dy, (oldValue, newValue) -> {
                    return newValue;
                }));

            for (int sourceDataIndex = 0; sourceDataIndex < sourceDataList.size(); ++sourceDataIndex) {
                Map<String, Object> map = sourceDataList.get(sourceDataIndex);
                String num = (String) map.get("number");
                // A missing createorg or group object becomes "", which contrast treats as "not
                // supplied", so a blank column never blocks a row.
                String importCreateorg = "";
                JSONObject importOrgObj = (JSONObject)map.get("createorg");
                if (importOrgObj != null) {
                    importCreateorg = importOrgObj.getString("number");
                }
                JSONObject importGroupObj = (JSONObject)map.get("group");
                String importGroup = "";
                if (importGroupObj != null) {
                    importGroup = importGroupObj.getString("name");
                }
                String importCtrlstrategy = (String)map.get("ctrlstrategy");
                DynamicObject dy = numToDy.get(num);
                // Rows whose number has no stored reason are new records and are not compared.
                if (dy != null) {
                    String createorg = dy.getDynamicObject("createorg") != null ?
                        dy.getDynamicObject("createorg").getString("number") : "";
                    String group = dy.getDynamicObject("group") != null ?
                        dy.getDynamicObject("group").getString("name") : "";
                    String ctrlstrategy = dy.getString("ctrlstrategy");
                    // The checks run in the order group, create organization, control strategy.
                    // Continuing after the first mismatch gives each row at most one cancel
                    // message.
                    if (contrast(evt, sourceDataIndex, importGroup, group)) {
                        continue;
                    }
                    if (contrast(evt, sourceDataIndex, importCreateorg, createorg)) {
                        continue;
                    }
                    if (contrast(evt, sourceDataIndex, importCtrlstrategy, ctrlstrategy)) {
                        continue;
                    }
                }
            }
        }

    }

    /**
     * Returns true and cancels the row only when the imported value is non-empty and differs from
     * the stored one. For example, imported "A" against stored "B" cancels, imported "" passes,
     * and imported "X" against a null stored value cancels.
     */
    private boolean contrast(InitImportDataEventArgs evt, int sourceDataIndex, String importData, String dataBaseData) {
        if (!HRStringUtils.isEmpty(importData) && !HRStringUtils.equals(importData, dataBaseData)) {
            evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("不允许更新创建组织、原因类型、控制策略的数据", "ContractReasonImportPlugin_0", "hr-hlcm-formplugin", new Object[0]));
            return true;
        } else {
            return false;
        }
    }
}
