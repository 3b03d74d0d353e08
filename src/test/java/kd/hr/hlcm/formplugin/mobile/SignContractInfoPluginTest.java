/*
 * Opens the employee's mobile sign page in a recorded run and checks the labels it fills, the URLs
 * it hands out and the rows written when signing starts. The stopped variant sets the bill's
 * businessstatus to 6 before the run and expects the sign controls hidden and no URL.
 */
package kd.hr.hlcm.formplugin.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** F8: the employee's sign page shows the contract and sends them to sign it by hand. */
public class SignContractInfoPluginTest {

    @Test
    public void toSignSendsTheFilesThenReopensTheSameContract() throws Exception {
        JSONObject out = RunFiles.run("runs/F8-sign-contract-info.json");
        JSONObject view = out.getJSONObject("view");
        assertEquals(true, view.getJSONObject("controls").getJSONObject("tosign").get("visible"));
        assertEquals("-", view.getJSONObject("controls").getJSONObject("householdregister").getString("text"));
        assertEquals("年", view.getJSONObject("controls").getJSONObject("periodunit").getString("text"));
        // Two URLs are handed out, matching the two files recorded on the e-contract checked next.
        assertEquals(2, view.getJSONArray("urls").size());
        JSONObject contract = out.getJSONObject("changed").getJSONArray("hrcs_econtract").getJSONObject(0);
        // files is stored as a JSON string, so it is parsed before its two entries are counted.
        assertEquals(2, JSONObject.parseObject(contract.getString("files")).size());
        // The e-contract number is written back as contractno on the bill's second entry row,
        // which links the two records.
        assertEquals(contract.getString("number"), out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase")
                .getJSONObject(0).getJSONArray("entryentity").getJSONObject(1).getString("contractno"));
        // The activity moves to process status 1 once the files are sent.
        assertEquals("1", out.getJSONObject("changed").getJSONArray("hlcm_activity").getJSONObject(0).getString("processstatus"));
    }

    @Test
    public void aStoppedProcessHidesSigningAndRefusesIt() throws Exception {
        JSONObject view = RunFiles.run("runs/F8-sign-contract-info.json", run -> run.getJSONObject("rows")
                .getJSONArray("hlcm_contractapplybase").getJSONObject(0).put("businessstatus", "6")).getJSONObject("view");
        assertEquals(false, view.getJSONObject("controls").getJSONObject("tosign").get("visible"));
        assertEquals(false, view.getJSONObject("controls").getJSONObject("viewcontract").get("visible"));
        assertEquals("您的签署流程已终止，请联系HR进行处理，页面刷新中。",
                view.getJSONArray("notifications").getJSONObject(0).getString("message"));
        // No URL is handed out, so a stopped process cannot reach signing from this page.
        assertEquals(0, view.getJSONArray("urls").size());
    }
}
