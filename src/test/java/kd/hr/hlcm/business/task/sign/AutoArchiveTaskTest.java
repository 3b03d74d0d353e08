package kd.hr.hlcm.business.task.sign;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** T2: bills whose check waited longer than compSignDays are archived and their check tasks agreed. */
public class AutoArchiveTaskTest {

    @Test
    public void overdueChecksAreArchivedAndAgreedTheRecentOneLeftAlone() throws Exception {
        JSONObject out = RunFiles.run("runs/t2-auto-archive.json");
        JSONArray bills = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase");
        assertEquals(2, bills.size()); // bill 23 waited one day less than asked
        assertEquals(21, bills.getJSONObject(0).getIntValue("id"));
        assertEquals(22, bills.getJSONObject(1).getIntValue("id"));
        assertEquals("4", bills.getJSONObject(0).getString("handlestatus"));
        assertEquals("7", bills.getJSONObject(1).getString("businessstatus"));
        assertEquals("2", out.getJSONObject("changed").getJSONArray("hlcm_activity").getJSONObject(1).getString("processstatus"));
        StringBuilder consented = new StringBuilder();
        for (Object call : out.getJSONArray("calls")) {
            if ("batchConsentTask".equals(((JSONObject) call).getString("method"))) {
                consented.append(((JSONObject) call).getJSONArray("args").getJSONArray(0));
            }
        }
        assertEquals("[31][32]", consented.toString()); // electronic, then paper check tasks
    }
}
