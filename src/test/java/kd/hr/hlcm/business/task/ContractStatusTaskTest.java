/*
 * Runs the contract status task from two run files and reads back the changed contract rows. The
 * first test checks that a pending contract is set to status 1 and an ended one to status 2, plus
 * the history ids read after the run. The second checks that a past actual end date invalidates
 * the current version only.
 */
package kd.hr.hlcm.business.task;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * T1: the README's example run through the host runner, as the scheduler starts the task.
 */
public class ContractStatusTaskTest {

    @Test
    public void pendingContractTakesEffectAndEndedOneIsInvalidated() throws Exception {
        JSONObject out = RunFiles.run("examples/contract-status-task.json");

        // changed maps each entity to the rows the run wrote, here in the order the asserts
        // expect.
        List<Object> contracts = out.getJSONObject("changed").getJSONArray("hlcm_contractsource");
        assertEquals(2, contracts.size());
        assertEquals("1", ((Map<?, ?>) contracts.get(0)).get("contractstatus"));
        assertEquals("2", ((Map<?, ?>) contracts.get(1)).get("contractstatus"));
        // after holds reads made once the run is over; the first rows of the first and second
        // reads carry the history ids 70 and 55.
        assertEquals(70L, ((Number) out.getJSONArray("after").getJSONArray(0).getJSONObject(0).get("ftexthisid")).longValue());
        assertEquals(55L, ((Number) out.getJSONArray("after").getJSONArray(1).getJSONObject(0).get("ftexthisid")).longValue());
    }

    @Test
    public void pastActualEndDateInvalidatesAndOldVersionsAreLeftAlone() throws Exception {
        List<Object> contracts = RunFiles.run("runs/t1-contract-status-branches.json").getJSONObject("changed")
                .getJSONArray("hlcm_contractsource");
        assertEquals(1, contracts.size()); // 14 is not the current version
        assertEquals("2", ((Map<?, ?>) contracts.get(0)).get("contractstatus"));
        // The actual end date keeps its day, with a zero time.
        assertEquals("2021-06-30 00:00:00", String.valueOf(((Map<?, ?>) contracts.get(0)).get("actualenddate")));
    }
}
