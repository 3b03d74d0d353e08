/*
 * Checks the history-model data-status sync by running one run file through the host runner. The
 * result's "changed" object holds the rows the run saved, grouped by entity name. The default call
 * syncs a whole app. The other tests rewrite the call's method and args through the runner's edit
 * hook before it runs, so each test starts from the same file. Statuses are compared as a JSON
 * string of [id, datastatus] pairs in the order of the changed array, so a different order fails
 * the test even when every status matches.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S16: the history model's data-status sync: each version's status follows its start date, the one in effect
 * becomes the business object's data.
 */
public class HLCMSynDataStatusServiceTest {

    private static final String RUN = "runs/S16-syn-data-status.json";

    @Test
    public void synBringsEveryContractVersionOfTheAppUpToToday() throws Exception {
        JSONObject changed = RunFiles.run(RUN).getJSONObject("changed");

        // Row 21 must come out "2" and the other four "1", in exactly this order.
        assertEquals("[[21,\"2\"],[22,\"1\"],[11,\"1\"],[31,\"1\"],[12,\"1\"]]", statuses(changed.getJSONArray("hlcm_contractsource")));
        // The third changed row, id 11, must also carry this end date.
        assertEquals("2028-12-31 00:00:00", changed.getJSONArray("hlcm_contractsource").getJSONObject(2).getString("enddate"));
        // another app's history entity is not this app's to sync
        assertNull(changed.get("hrpi_person"));
    }

    @Test
    public void synByBoSyncsOnlyTheGivenBusinessObjects() throws Exception {
        // Narrows the call to synByBo with one entity and one business object id.
        JSONObject changed = RunFiles.run(RUN, run -> {
            JSONObject call = run.getJSONObject("call");
            call.put("method", "synByBo");
            call.put("args", JSONArray.parseArray("[{\"entityNumber\": \"hlcm_contractsource\", \"boIdList\": [12]}]"));
        }).getJSONObject("changed");

        // Syncing business object 12 alone changes two rows, 31 then 12, where the full run
        // changed five.
        assertEquals("[[31,\"1\"],[12,\"1\"]]", statuses(changed.getJSONArray("hlcm_contractsource")));
    }

    @Test
    public void withoutAnEntityOrBeforeAndAfterNothingChanges() throws Exception {
        // Each method gets args without an entity name: synByBo gets only a boIdList, and the
        // other two get a list holding one app list.
        for (String method : new String[] {"synByBo", "beforeSyn", "afterSyn"}) {
            JSONObject out = RunFiles.run(RUN, run -> {
                JSONObject call = run.getJSONObject("call");
                call.put("method", method);
                call.put("args", JSONArray.parseArray("synByBo".equals(method) ? "[{\"boIdList\": [11]}]" : "[[\"hlcm\"]]"));
            });
            // The method name is the assertion message, so a failure shows which call changed
            // something.
            assertTrue(method, out.getJSONObject("changed").isEmpty());
        }
    }

    /**
     * Turns saved rows into a compact string, such as [[31,"1"],[12,"1"]]; fastjson's getLongValue
     * gives 0 for a row without an id.
     */
    private static String statuses(JSONArray rows) {
        JSONArray pairs = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            pairs.add(new JSONArray().fluentAdd(rows.getJSONObject(i).getLongValue("id")).fluentAdd(rows.getJSONObject(i).getString("datastatus")));
        }
        return pairs.toJSONString();
    }
}
