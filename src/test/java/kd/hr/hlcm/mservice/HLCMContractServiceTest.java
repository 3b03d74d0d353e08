/*
 * Drives the S8 contract-sync run file through several scenes. Unchanged, the file adds contracts;
 * edited into scene 4, it versions an existing contract; edited with a duplicate number or an
 * unknown scene, it fails. The call's args hold the contract list at index 0 and the scene code at
 * index 1, and each edited test changes those before the run. The failing cases check that changed
 * stays empty, so a failed validation must write nothing at all.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S8: the HR integration syncs contracts in: scene 1 adds them, scene 4 changes them; others fail.
 */
public class HLCMContractServiceTest {

    private static final String RUN = "runs/S8-contract-sync.json";

    @Test
    public void sceneOneAddsContractsWithTheirEmploymentFileData() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        JSONArray contracts = out.getJSONObject("changed").getJSONArray("hlcm_contractsource");
        assertEquals(4, contracts.size());
        // Four rows come back in all. The row at index 1 is checked field by field, with its
        // employment file, department, category and card number filled in, and the row at index 3
        // must carry contract status "0".
        JSONObject first = contracts.getJSONObject(1);
        assertEquals(501L, first.getLongValue("boid"));
        assertTrue(first.getBooleanValue("iscurrentversion"));
        assertEquals(61L, first.getLongValue("ermanfile"));
        assertEquals(2001L, first.getLongValue("department_id"));
        assertEquals("1", first.getString("contractcategory"));
        assertEquals("110101199001011234", first.getString("cardnumber"));
        assertEquals("0", contracts.getJSONObject(3).getString("contractstatus"));
    }

    @Test
    public void sceneFourAddsAVersionOfTheContract() throws Exception {
        JSONObject out = RunFiles.run(RUN, run -> {
            JSONArray args = run.getJSONObject("call").getJSONArray("args");
            // change is taken before remove(0), so it still points at the second input contract,
            // which becomes the only one sent.
            JSONObject change = args.getJSONArray(0).getJSONObject(1);
            // The remaining contract is turned into a change of contract 11, with id and boid both
            // 11, number HT-011 and a new end date, and the scene code becomes "4". Both rows
            // written must carry boid 11 and that end date, stored with a midnight time of day.
            change.fluentPut("id", 11).fluentPut("boid", 11).fluentPut("number", "HT-011").put("enddate", "2027-12-31");
            args.getJSONArray(0).remove(0);
            args.set(1, "4");
        });

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        JSONArray contracts = out.getJSONObject("changed").getJSONArray("hlcm_contractsource");
        assertEquals(2, contracts.size());
        for (Object one : contracts) {
            assertEquals(11L, ((JSONObject) one).getLongValue("boid"));
            assertEquals("2027-12-31 00:00:00", ((JSONObject) one).getString("enddate"));
        }
    }

    @Test
    public void aTakenNumberOrAnUnknownSceneFailsAndAddsNothing() throws Exception {
        // The second contract is given HT-011, the number contract 11 already holds. The call then
        // fails with the uniqueness message keyed by that contract's id, 502, and writes nothing.
        JSONObject out = RunFiles.run(RUN, run -> run.getJSONObject("call").getJSONArray("args").getJSONArray(0)
                .getJSONObject(1).put("number", "HT-011"));
        assertFalse(out.getJSONObject("returned").getBooleanValue("success"));
        assertEquals("{\"502\":\"编码必须唯一\"}", out.getJSONObject("returned").getJSONObject("returnData").toJSONString());
        assertTrue(out.getJSONObject("changed").isEmpty());

        // a contract without a number beside it does not stop the check
        out = RunFiles.run(RUN, run -> {
            JSONArray contracts = run.getJSONObject("call").getJSONArray("args").getJSONArray(0);
            contracts.getJSONObject(0).remove("number");
            contracts.getJSONObject(1).put("number", "HT-011");
        });
        assertEquals("{\"502\":\"编码必须唯一\"}", out.getJSONObject("returned").getJSONObject("returnData").toJSONString());

        // Scene "2" has no handler, so the call returns the not-found message and leaves changed
        // empty.
        out = RunFiles.run(RUN, run -> run.getJSONObject("call").getJSONArray("args").set(1, "2"));
        assertEquals("not find instance by bizScene", out.getJSONObject("returned").getString("message"));
        assertTrue(out.getJSONObject("changed").isEmpty());
    }
}
