package kd.hr.hlcm.business.task.sign;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** T2: bills whose check waited longer than compSignDays are archived and their check tasks agreed. */
public class AutoArchiveTaskTest {

    @Test
    public void overdueChecksAreArchivedAndAgreedTheRecentOneLeftAlone() throws Exception {
        JSONObject out = RunFiles.run("runs/t2-auto-archive.json");
        JSONArray bills = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase");
        // Bill 23 waited compSignDays minus one day, so it is left alone.
        assertEquals(2, bills.size()); // bill 23 waited one day less than asked
        assertEquals(21, bills.getJSONObject(0).getIntValue("id"));
        assertEquals(22, bills.getJSONObject(1).getIntValue("id"));
        // An archived bill gets handle status "4" and business status "7". Its check activity gets
        // process status "2".
        assertEquals("4", bills.getJSONObject(0).getString("handlestatus"));
        assertEquals("7", bills.getJSONObject(1).getString("businessstatus"));
        assertEquals("2", out.getJSONObject("changed").getJSONArray("hlcm_activity").getJSONObject(1).getString("processstatus"));
        // One consent call is made per sign way, electronic first and then paper. Each call lists
        // only check tasks.
        assertEquals("[31][32]", consented(out)); // electronic, then paper check tasks
    }

    @Test
    public void onlyCheckTasksAreAgreedNotATaskOfAnotherActivity() throws Exception {
        JSONObject out = RunFiles.run("runs/t2-auto-archive.json", run -> {
            JSONObject rows = run.getJSONObject("rows");
            // bill 24's check task 35 waited, but its current task 34 is of the begin-sign activity
            rows.getJSONArray("hrcs_activityins").fluentAdd(JSON.parseObject(
                    "{'id': 34, 'activity': {'@entity': 'hrcs_activity', 'id': 1060}, 'taskstatus': 'TOHANDLE'}")).add(JSON.parseObject(
                    "{'id': 35, 'activity': {'@entity': 'hrcs_activity', 'id': 1050}, 'taskstatus': 'TOHANDLE', 'createtime': '2026-01-01'}"));
            rows.getJSONArray("hlcm_contractapplybase").add(JSON.parseObject("{'id': 24, 'signway': '1', 'businesstype': '1', "
                    + "'protocoltype': '1', 'startdate': '2026-01-01', 'enddate': '2028-12-31', 'activityins': {'@entity': 'hrcs_activityins', 'id': 34}}"));
            rows.getJSONArray("hlcm_activity").add(JSON.parseObject("{'id': 44, 'processstatus': '0', "
                    + "'signapply': {'@entity': 'hlcm_contractapplybase', 'id': 24}, 'activity': {'@entity': 'hrcs_activity', 'id': 1050}, "
                    + "'activityins': {'@entity': 'hrcs_activityins', 'id': 35}}"));
        });
        // Bill 24 adds no consent call, so its tasks are neither agreed nor archived.
        assertEquals("[31][32]", consented(out)); // not 34, a task of another activity
    }

    /** The task ids of each batch consent call, in order. */
    private static String consented(JSONObject out) {
        // Each batch's id array is appended in call order, so "[31][32]" means two calls of one
        // task each.
        StringBuilder consented = new StringBuilder();
        for (Object call : out.getJSONArray("calls")) {
            if ("batchConsentTask".equals(((JSONObject) call).getString("method"))) {
                consented.append(((JSONObject) call).getJSONArray("args").getJSONArray(0));
            }
        }
        return consented.toString();
    }
}
