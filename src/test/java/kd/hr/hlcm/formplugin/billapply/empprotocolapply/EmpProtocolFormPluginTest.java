/*
 * Opens the employee protocol application form through the host runner from two run files. The
 * new-bill run checks the notifications raised, that the chosen employee is not kept on the bill,
 * that nothing is saved, the filter and rows of the contract-type picker, and the default end
 * date. The view run checks the person card labels.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * F2: the employee protocol application opened in the form engine's order through the host runner.
 */
public class EmpProtocolFormPluginTest {

    @Test
    public void newProtocolIsRefusedForEachEmployeeWhileTheLicenceIsRefused() throws Exception {
        JSONObject out = RunFiles.run("runs/F2-protocol-new.json");
        JSONObject view = out.getJSONObject("view");
        JSONArray notifications = view.getJSONArray("notifications");
        String licence = "证照签发数量已达许可上限或未获得许可，请联系管理员。";
        // The first three notifications are the same licence refusal: one notice plus one for each
        // chosen employee.
        for (int i = 0; i < 3; i++) {
            assertEquals("the notice, then one refusal per chosen employee", licence, notifications.getJSONObject(i).getString("message"));
        }
        // The fourth notification asks for the contract end date.
        assertEquals("请填写“合同结束日期”。", notifications.getJSONObject(3).getString("message"));
        JSONObject bill = view.getJSONObject("data");
        assertEquals(null, bill.get("ermanfile"));
        assertEquals(null, bill.get("empname"));
        // After the refusals the bill is left unsaved.
        assertEquals(null, out.getJSONObject("changed").get("hlcm_contractapplybase"));
        JSONObject f7 = out.getJSONArray("f7").getJSONObject(0);
        // The picker's second filter limits contract types to these two groups.
        assertEquals("contracttype.group in [1020, 1366793317483942912]", f7.getJSONArray("filters").getString(1));
        assertEquals("the chosen T1 and the labour contract T3 are left out", "[802]", f7.getString("rows"));
        // The default end date is stored with a zero time.
        assertEquals("one year from the start date 2026-04-01", "2027-03-31 00:00:00", bill.get("enddate"));
    }

    @Test
    public void submittedProtocolOpensInViewWithItsPersonCard() throws Exception {
        JSONObject controls = RunFiles.run("runs/F2-protocol-view.json").getJSONObject("view").getJSONObject("controls");
        // These labels are filled from the submitted bill's person data.
        assertEquals("Han Mei", controls.getJSONObject("headempname").get("text"));
        assertEquals("ACME Ltd", controls.getJSONObject("l1actualsigncompany").get("text"));
        assertEquals("110101199202020022", controls.getJSONObject("r1cardnum").get("text"));
    }
}
