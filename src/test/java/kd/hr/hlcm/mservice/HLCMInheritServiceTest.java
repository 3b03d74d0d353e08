/*
 * Runs the S10 inherit run file, which moves a person's contract files from an old employment file
 * to a new one, then checks the returned summary and the copied rows. The default call copies both
 * labour contracts and other contract files. It reports an error for item 203, whose new
 * employment file is missing, while item 1 still gets code 200, and overall success is false. The
 * second test switches to inheritJustContract and expects no rows for other contract files.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S10: another app moves a person's contract files from an old employment file to a new one.
 */
public class HLCMInheritServiceTest {

    private static final String RUN = "runs/S10-inherit.json";

    @Test
    public void contractsOfTheOldFileAreCopiedToTheNewOneAndAMissingFileIsReported() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        JSONObject returned = out.getJSONObject("returned");
        assertFalse(returned.getBooleanValue("success"));
        assertEquals("新任职经历不存在。", returned.getJSONObject("errInfos").getString("203"));
        assertEquals("200", returned.getJSONObject("data").getJSONObject("1").getString("code"));
        JSONObject changed = out.getJSONObject("changed");
        assertCopy(changed.getJSONArray("hlcm_contractsource"), "HT-001");
        assertCopy(changed.getJSONArray("hlcm_contractfileother"), "XY-001");
    }

    @Test
    public void inheritJustContractCopiesOnlyTheLabourContract() throws Exception {
        JSONObject out = RunFiles.run(RUN, run -> {
            JSONObject call = run.getJSONObject("call");
            call.put("method", "inheritJustContract");
            // inheritJustContract takes one argument fewer, so the second entry of args is removed
            // along with the method swap.
            call.getJSONArray("args").remove(1);
        });

        JSONObject changed = out.getJSONObject("changed");
        assertCopy(changed.getJSONArray("hlcm_contractsource"), "HT-001");
        assertNull(changed.get("hlcm_contractfileother"));
    }

    /** the new business object (and its version): the old contract's data on the new file and employee. */
    private static void assertCopy(JSONArray rows, String number) {
        assertEquals(2, rows.size());
        // The business object and its version are checked the same way, so either one keeping the
        // old employment file, the old employee, a different init status or an id below 1000000
        // fails the test.
        for (int i = 0; i < 2; i++) {
            JSONObject row = rows.getJSONObject(i);
            assertEquals(number, row.getString("number"));
            assertEquals(202L, row.getJSONObject("ermanfile").getLongValue("id"));
            assertEquals(32L, row.getJSONObject("employee").getLongValue("id"));
            assertEquals("2", row.getString("initstatus"));
            assertFalse(row.getLongValue("id") < 1000000L);
        }
    }
}
