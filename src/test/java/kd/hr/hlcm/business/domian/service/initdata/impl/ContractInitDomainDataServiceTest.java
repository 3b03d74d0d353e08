/*
 * Runs the contract-init run through the host runner and checks its output: which row ids succeed,
 * the error text of each refused row, and the current versions written to hlcm_contractsource. The
 * second test edits rows before running so that the duplicate original number and unknown employee
 * rules fire.
 */
package kd.hr.hlcm.business.domian.service.initdata.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * I1: the init framework's save step on imported initial labour contracts.
 */
public class ContractInitDomainDataServiceTest {

    private static final String RUN = "runs/I1-contract-init.json";

    /** The current version saved for a contract number. */
    static JSONObject current(JSONObject out, String number) {
        JSONArray rows = out.getJSONObject("changed").getJSONArray("hlcm_contractsource");
        for (int i = 0; i < rows.size(); i++) {
            if (number.equals(rows.getJSONObject(i).getString("number")) && rows.getJSONObject(i).getBooleanValue("iscurrentversion")) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void goodContractsSavedWithDefaultsAndBadOneCarriesItsMessage() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        // Rows 1 and 2 succeed, in that order, and row 3 is absent.
        assertEquals("[\"1\",\"2\"]", JSONArray.toJSONString(out.getJSONObject("successes").keySet()));
        // Row 3 is refused because its end date 2025-12-31 is a day before its start date
        // 2026-01-01.
        assertEquals("合同计划结束日期“2025-12-31”不能早于合同开始日期“2026-01-01”，请修改;",
                out.getJSONObject("errors").getString("3"));
        JSONObject first = current(out, "HT-101");
        // Each success maps its row id to the saved record's id.
        assertEquals(out.getJSONObject("successes").getString("1"), first.getString("id"));
        assertEquals("1", first.getString("protocoltype"));
        assertEquals(101L, first.getLongValue("person_id"));
        assertEquals(201L, first.getLongValue("ermanfile"));
        assertEquals("110101199001010011", first.getString("cardnumber"));
        // an ended contract gets its end date as actual end date and is no longer in effect
        JSONObject ended = current(out, "HT-102");
        assertEquals("2025-06-30 00:00:00", ended.getString("actualenddate"));
        assertEquals("2", ended.getString("contractstatus"));
        // A refused row leaves no current version behind.
        assertEquals(null, current(out, "HT-103"));
    }

    @Test
    public void duplicateOriginalNumberAndUnknownEmployeeRefused() throws Exception {
        // Rows 1 and 2 get business type 2 and the same original number HT-009. Row 3 gets the
        // unknown employee E404 and a later end date, so the date rule no longer fires and the
        // employee rule is the one reported.
        JSONObject out = RunFiles.run(RUN, run -> {
            JSONObject rows = run.getJSONObject("call").getJSONObject("rows");
            for (String mid : new String[] {"1", "2"}) {
                rows.getJSONObject(mid).fluentPut("businesstype", "2").put("origincontractnumber", "HT-009");
            }
            rows.getJSONObject("3").fluentPut("empnumber", "E404").put("enddate", "2027-12-31");
        });

        JSONObject errors = out.getJSONObject("errors");
        assertTrue(errors.getString("1").contains("多份合同的原合同编号\"HT-009\"存在重复"));
        assertTrue(errors.getString("2").contains("多份合同的原合同编号\"HT-009\"存在重复"));
        assertEquals("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确;", errors.getString("3"));
        // With every row refused, nothing is saved and hlcm_contractsource never appears among the
        // changes.
        assertTrue(out.getJSONObject("successes").isEmpty());
        assertFalse(out.getJSONObject("changed").containsKey("hlcm_contractsource"));
    }
}
