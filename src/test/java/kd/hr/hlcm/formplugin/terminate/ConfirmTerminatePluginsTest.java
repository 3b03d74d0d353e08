/*
 * Replays the terminate-confirm page: a first submit with an empty reason is refused, then the
 * terminate operation runs on the chosen bill. The checks read the notifications, the label text,
 * the returnData flag, the recorded service call, and the bill and hired-person rows written.
 */
package kd.hr.hlcm.formplugin.terminate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * F14: confirming a terminate refuses an empty reason, then terminates the chosen bill with the reason and resets its
 * person's start status.
 */
public class ConfirmTerminatePluginsTest {

    @Test
    public void emptyReasonIsRefusedThenTheBillIsTerminated() throws Exception {
        JSONObject out = RunFiles.run("runs/F14-confirm-terminate.json");

        JSONObject view = out.getJSONObject("view");
        assertEquals("请按要求填写“终止流程原因”。", view.getJSONArray("notifications").getJSONObject(0).getString("message"));
        assertEquals("终止流程后人员的流程将全部终止，且不可撤销", view.getJSONObject("controls").getJSONObject("labelap").getString("text"));
        assertTrue(view.getJSONObject("returnData").getBooleanValue("success"));
        JSONObject terminate = out.getJSONArray("calls").getJSONObject(0);
        // args records the operation key, the entity number and the list of bill ids passed to the
        // terminate call, in that order.
        assertEquals("[\"terminate\",\"hlcm_contractapplyhandle\",[1500000000000000061]]", terminate.getString("args"));
        JSONArray bills = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase");
        assertEquals(1, bills.size());
        assertEquals("3", bills.getJSONObject(0).getString("handlestatus"));
        // The hired person's startstatus goes back to 0 in the same run.
        assertEquals("0", out.getJSONObject("changed").getJSONArray("hlcm_hiredperson").getJSONObject(0).getString("startstatus"));
    }
}
