/*
 * Renders the check page for one sign bill and inspects the controls in the returned view: the
 * status label, the panels added to flexpane7 for each activity, and the arrow icon with its
 * detail panel. The second test edits the bill's handlestatus before the run to cover terminated
 * and archived bills.
 */
package kd.hr.hlcm.formplugin.handlebill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** F4: the check page lists the sign bill's activities with their states; the arrow shows or hides the details. */
public class HandleCheckPluginTest {

    @Test
    public void activitiesAreListedWithTheirStateAndTheArrowShowsTheDetails() throws Exception {
        JSONObject controls = RunFiles.run("runs/F4-handle-check.json").getJSONObject("view").getJSONObject("controls");
        // The label pairs an unfinished state with a 1/3 count, which fits the three activity
        // panels checked below.
        assertEquals("未完成 1/3", controls.getJSONObject("labelap1").getString("text"));
        JSONArray panels = controls.getJSONObject("flexpane7").getJSONArray("addedControls");
        // These are the expected states in panel order, and the third activity shows an estimate.
        String[] states = {"已发送签署通知", "待员工确认信息", "预估"};
        for (int i = 0; i < states.length; i++) {
            // The second item of each panel holds a nested item list whose first entry is a
            // rendered string containing name=<state>, so the check uses contains rather than
            // equality.
            String state = panels.getJSONObject(i).getJSONArray("items").getJSONObject(1).getJSONArray("items").getString(0);
            assertTrue(state, state.contains("name=" + states[i]));
        }
        assertEquals(true, controls.getJSONObject("coophandledetail").get("visible"));
        // The expanded-arrow font class is checked alongside the visible detail panel.
        assertEquals("kdfont kdfont-zhankai4", controls.getJSONObject("vectorap2").getJSONObject("metadata").getString("fontClass"));
    }

    @Test
    public void anEndedOrArchivedBillHasNoActivityDetails() throws Exception {
        // With handlestatus 3 the label reads 已终止 and no activity panels are added.
        JSONObject ended = RunFiles.run("runs/F4-handle-check.json", run -> run.getJSONObject("rows")
                .getJSONArray("hlcm_contractapplybase").getJSONObject(0).put("handlestatus", "3")).getJSONObject("view");
        assertEquals("已终止", ended.getJSONObject("controls").getJSONObject("labelap1").getString("text"));
        assertEquals(null, ended.getJSONObject("controls").getJSONObject("flexpane7").get("addedControls"));
        JSONObject archived = RunFiles.run("runs/F4-handle-check.json", run -> run.getJSONObject("rows")
                .getJSONArray("hlcm_contractapplybase").getJSONObject(0).put("handlestatus", "4")).getJSONObject("view");
        // With handlestatus 4 the label is never set, and the arrow vectorap2 is removed from
        // coophandle.
        assertEquals(null, archived.getJSONObject("controls").get("labelap1"));
        assertEquals("[\"vectorap2\"]", archived.getJSONObject("controls").getJSONObject("coophandle").getString("deletedControls"));
    }
}
