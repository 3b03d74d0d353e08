/*
 * Runs the failed-signing page's re-sign path and checks that one URL is issued, the e-contract
 * number is copied onto the bill and the activity moves to status 1. A variant gives the bill
 * another person id and expects the bill not to be found.
 */
package kd.hr.hlcm.formplugin.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** F9: after a failed signing the employee signs again. */
public class SignFailedPluginTest {

    @Test
    public void resignSendsTheFilesAgain() throws Exception {
        JSONObject out = RunFiles.run("runs/F9-sign-failed.json");
        assertEquals(1, out.getJSONObject("view").getJSONArray("urls").size());
        JSONObject bill = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        // On this page the number lands on the first entry row, not the second as on the sign
        // page.
        assertEquals(out.getJSONObject("changed").getJSONArray("hrcs_econtract").getJSONObject(0).getString("number"),
                bill.getJSONArray("entryentity").getJSONObject(0).getString("contractno"));
        assertEquals("1", out.getJSONObject("changed").getJSONArray("hlcm_activity").getJSONObject(0).getString("processstatus"));
    }

    @Test
    public void anotherEmployeesBillIsNotFound() throws Exception {
        // Changing the person id to 699 makes the bill belong to another person, so the run finds
        // no bill for the current employee.
        JSONObject out = RunFiles.run("runs/F9-sign-failed.json", run -> run.getJSONObject("rows")
                .getJSONArray("hlcm_contractapplybase").getJSONObject(0).getJSONObject("person").put("id", 699));
        assertEquals("未找到合同单据", out.getJSONObject("view").getJSONArray("notifications").getJSONObject(0).getString("message"));
        // No e-contract is written when the bill is not found.
        assertEquals(null, out.getJSONObject("changed").get("hrcs_econtract"));
    }
}
