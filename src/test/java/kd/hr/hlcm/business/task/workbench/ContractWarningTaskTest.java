/*
 * Runs the contract warning task and checks three things: which pre-warning rows it writes, which
 * old ones it deletes, and that a rewritten warning keeps the handle status of an earlier warning
 * for the same person. Warnings are compared as type and contract pairs, so one contract can carry
 * more than one kind.
 */
package kd.hr.hlcm.business.task.workbench;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** T3: the pre-warnings are written anew for the contracts each kind covers. */
public class ContractWarningTaskTest {

    @Test
    public void expiredSoonEndingAndSignCompanyChangedContractsAreWarned() throws Exception {
        JSONObject out = RunFiles.run("runs/t3-contract-warning.json");
        JSONArray warns = out.getJSONObject("changed").getJSONArray("hlcm_prewarn");
        // 52: the person left; 54: a renewal is pending; the old warning 99 is cleared
        StringBuilder written = new StringBuilder();
        for (int i = 0; i < warns.size(); i++) {
            JSONObject warn = warns.getJSONObject(i);
            written.append(warn.getString("warntype")).append(':').append(warn.getJSONObject("contract").get("id")).append(' ');
        }
        // Contract 53 carries two kinds, 2 and 3, while 51 carries kind 1 only.
        assertEquals("1:51 2:53 3:53 ", written.toString());
        assertEquals("the contract's name", "Emp A", warns.getJSONObject(0).getString("empname"));
        // Deleted ids come back as strings.
        assertEquals("[\"99\"]", out.getJSONObject("deleted").getJSONArray("hlcm_prewarn").toJSONString());
    }

    @Test
    public void aWarningWrittenAnewKeepsTheHandleStatusOfTheEmployeesSignBill() throws Exception {
        JSONObject out = RunFiles.run("runs/t3-contract-warning.json", run -> {
            JSONObject rows = run.getJSONObject("rows");
            // Links contract 51 to person 71, then adds a type 1 warning 98 for that person with
            // handle status 2.
            rows.getJSONArray("hlcm_contractsource").getJSONObject(0).put("person", JSON.parseObject("{'@entity': 'hrpi_person', 'id': 71}"));
            rows.getJSONArray("hlcm_prewarn").add(JSON.parseObject("{'id': 98, 'warntype': '1', 'protocoltype': '1', "
                    + "'handlestatus': '2', 'person': {'@entity': 'hrpi_person', 'id': 71}}"));
        });
        JSONObject warn = out.getJSONObject("changed").getJSONArray("hlcm_prewarn").getJSONObject(0);
        assertEquals(51L, warn.getJSONObject("contract").getLongValue("id"));
        // The new warning takes over status 2 from warning 98 instead of starting fresh.
        assertEquals("2", warn.getString("handlestatus"));
    }
}
