/*
 * Runs the S13 person-transfer message and checks which rows receive the employee's current
 * organisation, company, department and position. The unchanged run updates one open sign bill and
 * its activity, one contract and the hired-person row. The second test points the message at a
 * zero record and, separately, removes the employee entry from the change record; both runs must
 * write nothing. values joins named fields of a row into a bracketed list, so one assertion covers
 * several fields.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S13: a person-transfer message; the employee's current posts are synced onto their open sign bills, contracts and
 * hired-person rows.
 */
public class HLCMPersonTransferServiceTest {

    private static final String RUN = "runs/S13-person-transfer.json";

    @Test
    public void theEmployeesPostIsSyncedOntoOpenBillsContractsAndHiredPerson() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        JSONObject changed = out.getJSONObject("changed");
        // the archived bill 502 and the other employee's contract 12 are left alone
        assertEquals(1, changed.getJSONArray("hlcm_contractapplybase").size());
        JSONObject bill = changed.getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        assertEquals(501L, bill.getLongValue("id"));
        // Bill 501 gets org 100, employment file 201, company 110, department 120 and position
        // 130, and the contract and hired-person checks below expect the same posts. The service
        // must therefore write one consistent set of values to every table it touches.
        assertEquals("[100,201,110,120,130]", values(bill, "org", "ermanfile", "curcompany", "curdept", "curpostion"));
        assertEquals(100L, changed.getJSONArray("hlcm_activity").getJSONObject(0).getLongValue("org"));
        assertEquals(1, changed.getJSONArray("hlcm_contractsource").size());
        JSONObject contract = changed.getJSONArray("hlcm_contractsource").getJSONObject(0);
        assertEquals("[11,100,110,120,130]", values(contract, "id", "ermanorg", "curcompany", "curdept", "curpostion"));
        JSONObject hired = changed.getJSONArray("hlcm_hiredperson").getJSONObject(0);
        assertEquals("[201,401,402]", values(hired, "ermanfile", "empposrel", "empentrel"));
    }

    @Test
    public void noRecordOrNoEmployeeChangeSyncsNothing() throws Exception {
        // {"recordId": 0}
        JSONObject noRecord = RunFiles.run(RUN, run -> run.getJSONObject("call").getJSONArray("args").getJSONObject(0)
            .put("msgcontent", "eyJyZWNvcmRJZCI6IDB9"));
        assertTrue(noRecord.getJSONObject("returned").getBooleanValue("success"));
        assertTrue(noRecord.getJSONObject("changed").isEmpty());

        // Removing entry 1 of the change record leaves only the person part of the change, and the
        // service must then leave every row as it was.
        JSONObject personOnly = RunFiles.run(RUN, run -> run.getJSONObject("rows").getJSONArray("hpfs_chgrecord")
            .getJSONObject(0).getJSONArray("entryentity").remove(1));
        assertTrue(personOnly.getJSONObject("changed").isEmpty());
    }

    /**
     * Each field is read with getString, so numbers appear as text and a missing field shows as
     * null inside the brackets instead of failing the helper.
     */
    private static String values(JSONObject row, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            text.append(text.length() == 0 ? "[" : ",").append(row.getString(field));
        }
        return text.append(']').toString();
    }
}
