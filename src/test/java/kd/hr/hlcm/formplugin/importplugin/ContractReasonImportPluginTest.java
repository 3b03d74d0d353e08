/*
 * Runs a contract-reason import in override mode and checks that the row changing a protected
 * attribute is cancelled while the others are written. A second run switches the import type to
 * new and expects no cancellations.
 */
package kd.hr.hlcm.formplugin.importplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** F6: an override import of contract reasons may not change a reason's type, creating organisation or control strategy. */
public class ContractReasonImportPluginTest {

    @Test
    public void anOverrideChangingTheReasonTypeIsRefusedOthersAreSaved() throws Exception {
        JSONObject out = RunFiles.run("runs/F6-contract-reason-import.json");
        JSONObject refused = out.getJSONArray("cancelled").getJSONObject(0);
        // Cancelled entries carry the row index, and here the second row (index 1) is refused.
        assertEquals(1, refused.getIntValue("index"));
        assertEquals("不允许更新创建组织、原因类型、控制策略的数据", refused.getString("message"));
        JSONArray reasons = out.getJSONObject("changed").getJSONArray("hlcm_contractreason");
        // The first written reason keeps the stored id 71, so that row overrides an existing
        // record.
        assertEquals(71L, reasons.getJSONObject(0).getLongValue("id"));
        assertEquals("合同期满续签", reasons.getJSONObject(0).getString("name"));
        // R3 is written as the second changed reason, after the refused row.
        assertEquals("R3", reasons.getJSONObject(1).getString("number"));
    }

    @Test
    public void aNewOnlyImportIsNotChecked() throws Exception {
        JSONObject out = RunFiles.run("runs/F6-contract-reason-import.json",
                run -> run.getJSONObject("call").getJSONObject("option").put("importtype", "new"));
        assertTrue(out.getJSONArray("cancelled").isEmpty());
    }
}
