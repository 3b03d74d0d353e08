package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * F2: the employee protocol application opened in the form engine's order through the host runner.
 */
public class EmpProtocolFormPluginTest {

    @Test
    public void newProtocolFillsPersonCardFiltersTemplatesAndComputesEndDate() throws Exception {
        JSONObject out = RunFiles.run("runs/F2-protocol-new.json");
        JSONObject view = out.getJSONObject("view");
        JSONArray notifications = view.getJSONArray("notifications");
        assertTrue(notifications.getJSONObject(0).getString("message").startsWith("证照签发数量已达许可上限"));
        assertEquals("请填写“合同结束日期”。", notifications.getJSONObject(1).getString("message"));
        JSONArray operations = view.getJSONArray("operations");
        assertEquals(true, operations.getJSONObject(2).get("cancelled"));
        assertEquals(true, operations.getJSONObject(3).get("success"));
        JSONObject f7 = out.getJSONArray("f7").getJSONObject(0);
        assertEquals("contracttype.group in [1020, 1366793317483942912]", f7.getJSONArray("filters").getString(1));
        assertEquals("the chosen T1 and the labour contract T3 are left out", "[802]", f7.getString("rows"));
        JSONObject saved = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        assertEquals("Li Lei", saved.get("empname"));
        assertEquals("13800000001", saved.get("empphone"));
        assertEquals("one year from the start date 2026-04-01", "2027-03-31 00:00:00", saved.get("enddate"));
    }

    @Test
    public void submittedProtocolOpensInViewWithItsPersonCard() throws Exception {
        JSONObject controls = RunFiles.run("runs/F2-protocol-view.json").getJSONObject("view").getJSONObject("controls");
        assertEquals("Han Mei", controls.getJSONObject("headempname").get("text"));
        assertEquals("ACME Ltd", controls.getJSONObject("l1actualsigncompany").get("text"));
        assertEquals("110101199202020022", controls.getJSONObject("r1cardnum").get("text"));
    }
}
