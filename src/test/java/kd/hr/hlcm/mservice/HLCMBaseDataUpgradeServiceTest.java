/*
 * Runs the U1 base-data upgrade run file once and checks what it returns and what it writes. The
 * returned result must report success and a log line for the contract types. The changed rows must
 * hold two terminate causes, two contract reasons and one contract type with use org 100000, and
 * the third recorded call must get "hmp" as its first argument.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * U1: the upgrade gives the preset terminate causes, contract reasons and contract types their use org.
 */
public class HLCMBaseDataUpgradeServiceTest {

    @Test
    public void presetRowsInTheStoreGetTheirUseOrg() throws Exception {
        JSONObject out = RunFiles.run("runs/U1-base-data-upgrade.json");

        JSONObject returned = out.getJSONObject("returned");
        assertTrue(returned.getBooleanValue("success"));
        assertEquals("hbss_contracttypes: 1 of 3 preset rows given their use org", returned.getString("log"));
        JSONObject changed = out.getJSONObject("changed");
        assertEquals(2, changed.getJSONArray("hlcm_terminatercause").size());
        assertEquals(2, changed.getJSONArray("hlcm_contractreason").size());
        // the customer's own contract type 9 is not preset
        JSONArray types = changed.getJSONArray("hbss_contracttypes");
        assertEquals(1, types.size());
        assertEquals(100000L, types.getJSONObject(0).getJSONObject("useorg").getLongValue("id"));
        // Calls are read by position, so index 2 is the third recorded call; adding or reordering
        // an earlier call in the upgrade would break this check.
        assertEquals("hmp", out.getJSONArray("calls").getJSONObject(2).getJSONArray("args").getString(0));
    }
}
