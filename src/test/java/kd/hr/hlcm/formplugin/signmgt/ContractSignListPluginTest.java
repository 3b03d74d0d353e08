/*
 * Replays a terminate run on the sign list whose notifications come in three stages: a refusal for
 * many rows, a refusal for a bill not in handling, then success. It also checks the confirm page
 * opened with the list's tip and the one bill written.
 */
package kd.hr.hlcm.formplugin.signmgt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * F11: terminating from the sign list takes one bill in handling, opens the confirm page with the list's tip, and
 * tells the result when the page closes.
 */
public class ContractSignListPluginTest {

    @Test
    public void terminateRefusesManyRowsAndEndedBillsThenTerminatesTheOneInHandling() throws Exception {
        JSONObject out = RunFiles.run("runs/F11-sign-list-terminate.json");

        JSONObject view = out.getJSONObject("view");
        JSONArray notes = view.getJSONArray("notifications");
        assertEquals("一次只能终止一条流程，请选择一条需要终止流程的单据。", notes.getJSONObject(0).getString("message"));
        assertEquals("只有处理中的单据才能终止流程。", notes.getJSONObject(1).getString("message"));
        assertEquals("终止流程成功。", notes.getJSONObject(2).getString("message"));
        JSONObject shown = view.getJSONArray("shownForms").getJSONObject(0);
        assertEquals("hlcm_confirmterminate", shown.getString("formId"));
        assertEquals("终止流程后人员的流程将全部终止，且不可撤销，如果确认终止，请填写以下信息：",
                shown.getJSONObject("customParams").getString("tip"));
        // The confirm page is passed activity id 51, while the bill written afterwards is 61.
        assertEquals(51L, shown.getJSONObject("customParams").getLongValue("activityId"));
        // The fourth recorded operation is a refresh of the list.
        assertEquals("refresh", view.getJSONArray("operations").getJSONObject(3).getString("operateKey"));
        JSONArray bills = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase");
        assertEquals(1, bills.size());
        assertEquals(61L, bills.getJSONObject(0).getLongValue("id"));
        // Only bill 61 is written, with handlestatus 3 as in the other terminate paths.
        assertEquals("3", bills.getJSONObject(0).getString("handlestatus"));
    }
}
