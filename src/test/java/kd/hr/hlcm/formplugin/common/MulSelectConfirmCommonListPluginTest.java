/*
 * Drives the multi-select confirm list plugin through recorded runs and checks the JSON each run
 * returns: forms shown with their custom parameters, message boxes, notifications and the rows
 * written per entity. Each test loads a run file with RunFiles.run, and some variants pass a
 * lambda that edits the run description first, so they can share one scenario. The params helper
 * reads the customParams of the n-th shown form. The tests read the confirm form at index 0 and
 * result forms after it.
 */
package kd.hr.hlcm.formplugin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** F3: confirm operations on many selected rows run their template and show the result form. */
public class MulSelectConfirmCommonListPluginTest {

    /**
     * form is a position in view.shownForms in the order the run opened forms, so 0 is the first
     * form shown.
     */
    private static JSONObject params(JSONObject out, int form) {
        return out.getJSONObject("view").getJSONArray("shownForms").getJSONObject(form).getJSONObject("customParams");
    }

    @Test
    public void beginSignRunsOnTheRowsPassingItsCheck() throws Exception {
        // The default scenario selects three rows, and the third row's activity already has
        // signing begun, so that row is the one refused.
        JSONObject out = RunFiles.run("runs/F3-beginsign.json");
        JSONObject confirm = params(out, 0);
        // The confirm form gets 1 in this run, where one of the three rows fails its check.
        assertEquals(1, confirm.getIntValue("incongruentlabel"));
        assertEquals("检测到当前活动状态为已发起签署，不可发起签署。",
                confirm.getJSONArray("exportDataList").getJSONObject(2).getString("reason"));
        // The second shown form reports 2 successes: three selected rows minus the one refused.
        assertEquals("2", params(out, 1).getString("successperson"));
        // Only the two passing rows' bills are written, and the refused row is absent from
        // changed.
        JSONArray bills = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase");
        assertEquals(2, bills.size());
        assertEquals("G", bills.getJSONObject(1).getString("billstatus"));
        // The first written activity moves to process status 2 with the begin-sign.
        assertEquals("2", out.getJSONObject("changed").getJSONArray("hlcm_activity").getJSONObject(0).getString("processstatus"));

        // a process status of no known value is refused for that row alone
        out = RunFiles.run("runs/F3-beginsign.json", run -> run.getJSONObject("rows").getJSONArray("hlcm_activity")
                .getJSONObject(2).put("processstatus", "9"));
        // With the unknown status the reason becomes the abnormal-state message, and the row stays
        // at index 2 of exportDataList.
        assertEquals("检测到当前活动状态存在异常，不可发起签署。",
                params(out, 0).getJSONArray("exportDataList").getJSONObject(2).getString("reason"));
        // There are still 2 successes, so the bad status affects no other row.
        assertEquals("2", params(out, 1).getString("successperson"));
    }

    @Test
    public void companySignSignsAndCompleteSignMovesToTheCheck() throws Exception {
        // One run covers both operations, so the assertions read the rows as they stand after
        // both.
        JSONObject changed = RunFiles.run("runs/F3-companysign-compsign.json").getJSONObject("changed");
        assertEquals("signed", changed.getJSONArray("hrcs_econtract").getJSONObject(0).getString("status"));
        assertEquals("1", changed.getJSONArray("hlcm_activity").getJSONObject(0).getString("processstatus"));
        JSONObject bill = changed.getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        assertEquals("4", bill.getString("signstatus"));
        assertEquals("2", bill.getString("handlestatus")); // the check activity follows: not archived yet
    }

    @Test
    public void submitSubmitEffectAndConfirmArchive() throws Exception {
        // In the submit-archive run the two selected bills take different paths: bill 0 ends with
        // handlestatus 4, and bill 1 ends with billstatus C and handlestatus 2.
        JSONObject out = RunFiles.run("runs/F3-submit-archive.json");
        // The first message box is the prompt warning that submitted and effective contracts are
        // archived directly.
        assertEquals("选中的数据提交并生效后，合同将直接归档，是否继续？",
                out.getJSONObject("view").getJSONArray("messageBoxes").getJSONObject(0).getString("message"));
        JSONArray bills = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase");
        assertEquals("4", bills.getJSONObject(0).getString("handlestatus"));
        assertEquals("C", bills.getJSONObject(1).getString("billstatus"));
        assertEquals("2", bills.getJSONObject(1).getString("handlestatus"));
        // Here the third shown form carries the label, read as a string; fastjson's getString also
        // returns "1" for a numeric value.
        assertEquals("1", params(out, 2).getString("incongruentlabel"));
        // Two hlcm_contractsource rows are written in this run.
        assertEquals(2, out.getJSONObject("changed").getJSONArray("hlcm_contractsource").size());
    }

    @Test
    public void noRowOrASingleRowIsToldOrAskedWithoutTheConfirmPage() throws Exception {
        // With nothing selected the list only notifies, and the second step is dropped because the
        // run stops at that notification.
        JSONObject none = RunFiles.run("runs/F3-beginsign.json", run -> {
            run.getJSONObject("call").put("selected", new JSONArray());
            run.getJSONObject("call").getJSONArray("steps").remove(1);
        });
        assertEquals("请先选择需要发起签署的单据。", none.getJSONObject("view").getJSONArray("notifications").getJSONObject(0).getString("message"));

        JSONObject one = RunFiles.run("runs/F3-beginsign.json", run -> {
            // Removing index 2 before index 1 works from the end, so no index shifts and only the
            // first selected row is left.
            run.getJSONObject("call").getJSONArray("selected").fluentRemove(2).fluentRemove(1);
            // JSON_STEPS replaces the run's steps with a begin-sign operation and a Yes answer to
            // its box.
            run.getJSONObject("call").put("steps", JSON_STEPS);
        });
        // A single row gets a yes/no box naming the person instead of the confirm page, followed
        // by a success notification.
        assertEquals("将为张三发起签署，请确认？", one.getJSONObject("view").getJSONArray("messageBoxes").getJSONObject(0).getString("message"));
        assertEquals("发起签署成功。", one.getJSONObject("view").getJSONArray("notifications").getJSONObject(0).getString("message"));
        // One bill is written, matching the one selected row.
        assertEquals(1, one.getJSONObject("changed").getJSONArray("hlcm_contractapplybase").size());

        JSONObject refused = RunFiles.run("runs/F3-beginsign.json", run -> {
            // Removing index 0 twice drops the first two rows, leaving the original third row
            // whose signing has already begun.
            run.getJSONObject("call").getJSONArray("selected").fluentRemove(0).fluentRemove(0);
            run.getJSONObject("call").put("steps", JSON_STEPS);
        });
        assertEquals("检测到当前活动状态为已发起签署，不可发起签署。",
                refused.getJSONObject("view").getJSONArray("notifications").getJSONObject(0).getString("message"));
        // A refused single row opens no form and writes no bill; the refusal is a plain
        // notification.
        assertEquals(0, refused.getJSONObject("view").getJSONArray("shownForms").size());
        assertNull(refused.getJSONObject("changed").get("hlcm_contractapplybase"));
    }

    /**
     * Both single-row variants share these steps, and the answer's key matches the operation name
     * beginsign.
     */
    private static final JSONArray JSON_STEPS = JSONArray.parseArray(
            "[{\"operation\": \"beginsign\"}, {\"answer\": \"beginsign\", \"result\": \"Yes\"}]");
}
