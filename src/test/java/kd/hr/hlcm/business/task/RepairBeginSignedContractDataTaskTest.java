/*
 * Runs the begin-signed repair task once and checks three repairs. The hired person lacking an
 * organisation gets 106, drafted bills without a file get a generated one, and the archived
 * contract points at that same file; the task then disables its schedule.
 */
package kd.hr.hlcm.business.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** T7: hired persons get their organisations; drafted bills and archived paper contracts get the filled file. */
public class RepairBeginSignedContractDataTaskTest {

    @Test
    public void draftingStageRowsAreRepaired() throws Exception {
        JSONObject out = RunFiles.run("runs/t7-repair-begin-signed.json");
        JSONObject changed = out.getJSONObject("changed");
        JSONArray hired = changed.getJSONArray("hlcm_hiredperson");
        assertEquals(1, hired.size()); // 92 has its organisation
        assertEquals(106L, hired.getJSONObject(0).getLongValue("ermanorg"));
        JSONArray bills = changed.getJSONArray("hlcm_contractapplybase");
        assertEquals(2, bills.size()); // 23 has its file
        // Changed rows of this entity need not come in id order, so bill 21 is picked by its id.
        JSONObject bill21 = bills.getJSONObject(0).getLongValue("id") == 21L ? bills.getJSONObject(0) : bills.getJSONObject(1);
        // presigndocurl is a key into the run's files map, whose value lists the text written into
        // that file.
        String file = bill21.getJSONArray("entryentity").getJSONObject(0).getString("presigndocurl");
        assertEquals("[\"乙方：张三\"]", out.getJSONObject("files").getJSONArray(file).toJSONString());
        // The contract's entry must hold the same file key as bill 21's entry.
        assertEquals(file, changed.getJSONArray("hlcm_contractsource").getJSONObject(0)
                .getJSONArray("entryentity").getJSONObject(0).getString("presigndocurl"));
        assertEquals("0", changed.getJSONArray("sch_schedule").getJSONObject(0).getString("status"));
    }
}
