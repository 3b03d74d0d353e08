/*
 * Calls the employee-update service with a recorded message and checks the returned success flag
 * and the rows it writes from the employee's employment file and posts. The second test replaces
 * the message content and expects success with nothing written.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S17: a revised employee version; the employee's employment file and posts are synced onto the app's rows.
 */
public class EmployeeToErmanUpdateServiceTest {

    /**
     * Both tests start from this run file, and the second edits its message before running.
     */
    private static final String RUN = "runs/S17-employee-to-erman.json";

    @Test
    public void theRevisedEmployeesFileIsSyncedOntoTheirRows() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        JSONObject changed = out.getJSONObject("changed");
        JSONObject bill = changed.getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        // The bill takes employment file 201 and current company 110.
        assertEquals(201L, bill.getLongValue("ermanfile"));
        assertEquals(110L, bill.getLongValue("curcompany"));
        // only employee 31's contract, not 32's
        assertEquals(1, changed.getJSONArray("hlcm_contractsource").size());
        // The source row's curpostion becomes 130, and the hired person's empposrel becomes 401.
        assertEquals(130L, changed.getJSONArray("hlcm_contractsource").getJSONObject(0).getLongValue("curpostion"));
        assertEquals(401L, changed.getJSONArray("hlcm_hiredperson").getJSONObject(0).getLongValue("empposrel"));
    }

    @Test
    public void aRecordThatIsNotAnEmployeeVersionInEffectSyncsNothing() throws Exception {
        // {"entityNumber": "hrpi_employee", "reviserecordList": [49]}
        JSONObject out = RunFiles.run(RUN, run -> run.getJSONObject("call").getJSONArray("args").getJSONObject(0)
            .put("msgcontent", "eyJlbnRpdHlOdW1iZXIiOiAiaHJwaV9lbXBsb3llZSIsICJyZXZpc2VyZWNvcmRMaXN0IjogWzQ5XX0="));

        // A message the service does not act on still returns success, so this flag alone does not
        // show whether anything was synced.
        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        assertTrue(out.getJSONObject("changed").isEmpty());
    }
}
