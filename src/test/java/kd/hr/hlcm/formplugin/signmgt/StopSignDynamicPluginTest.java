/*
 * Drives the stop-signing dialog through a recorded run that picks a disabled reason first and an
 * enabled one after. It then checks the single refusal, the value returned on close, and the bill,
 * activity and message call. The second test marks the activity as processed before the run and
 * expects nothing written.
 */
package kd.hr.hlcm.formplugin.signmgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * F12: the stop-signing dialog refuses a disabled reason, then stops the bill and its pending activity.
 */
public class StopSignDynamicPluginTest {

    @Test
    public void disabledReasonIsRefusedAndAnEnabledOneStopsTheBill() throws Exception {
        JSONObject out = RunFiles.run("runs/F12-stop-sign.json");

        JSONObject view = out.getJSONObject("view");
        // Exactly one notification is shown, because the later, valid reason adds none.
        assertEquals(1, view.getJSONArray("notifications").size());
        assertEquals("检测到当前所选择的【终止原因：录入错误】已失效，请重新选择。",
                view.getJSONArray("notifications").getJSONObject(0).getString("message"));
        assertEquals("success", view.getString("returnData"));
        assertTrue(view.getBooleanValue("closed"));
        JSONObject bill = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        // Stopping sets three bill fields together: handlestatus 3, businessstatus 6 and
        // signstatus 5, and the mobile pages treat businessstatus 6 as a stopped process.
        assertEquals("3", bill.getString("handlestatus"));
        assertEquals("6", bill.getString("businessstatus"));
        assertEquals("5", bill.getString("signstatus"));
        // terminatereason holds the chosen reason's id 42, and terminatereasondesc holds the free
        // text.
        assertEquals(42L, bill.getLongValue("terminatereason"));
        assertEquals("员工不再入职", bill.getString("terminatereasondesc"));
        // The pending activity moves to process status 4 along with the bill.
        assertEquals("4", out.getJSONObject("changed").getJSONArray("hlcm_activity").getJSONObject(0).getString("processstatus"));
        // The second recorded call is sendMessage.
        assertEquals("sendMessage", out.getJSONArray("calls").getJSONObject(1).getString("method"));
    }

    @Test
    public void anActivityAlreadyProcessedCannotBeStopped() throws Exception {
        JSONObject out = RunFiles.run("runs/F12-stop-sign.json", run -> run.getJSONObject("rows")
                .getJSONArray("hlcm_activity").getJSONObject(0).put("processstatus", "2"));

        // With processstatus 2 the refusal is the second notification (index 1).
        assertEquals("检测到当前活动状态为已处理，不可终止签署。",
                out.getJSONObject("view").getJSONArray("notifications").getJSONObject(1).getString("message"));
        // changed is empty: neither the bill nor the activity is written once this check fails.
        assertTrue(out.getJSONObject("changed").isEmpty());
    }
}
