/*
 * Runs the other-protocol init and checks which rows succeed and which are refused. It also checks
 * the saved current versions: link to the main contract, sign way, end dates and signed date. The
 * second test edits rows so that the fixed-period and other-employee rules fire.
 */
package kd.hr.hlcm.business.domian.service.initdata.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * I2: the init framework's save step on imported other protocols.
 */
public class OtherprotocolInitDomainDataServiceTest {

    private static final String RUN = "runs/I2-otherprotocol-init.json";

    @Test
    public void goodProtocolsSavedAndLinkedToTheirContractUnknownOneRefused() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        assertEquals("[\"1\",\"2\"]", JSONArray.toJSONString(out.getJSONObject("successes").keySet()));
        // Row 3 links a contract number, HT-404, that does not exist.
        assertEquals("关联合同档案编号“HT-404”不存在，请修改;", out.getJSONObject("errors").getString("3"));
        JSONObject linked = ContractInitDomainDataServiceTest.current(out, "XY-101");
        assertEquals("3", linked.getString("protocoltype"));
        // The linked protocol stores the main contract's id, 91.
        assertEquals(91L, linked.getLongValue("maincontract"));
        assertEquals("2", linked.getString("signway"));
        assertEquals("2027-12-31 00:00:00", linked.getString("enddate"));
        assertEquals("2025-06-30 00:00:00", ContractInitDomainDataServiceTest.current(out, "XY-102").getString("actualenddate"));
        assertEquals(null, ContractInitDomainDataServiceTest.current(out, "XY-103"));

        // a signed date given as such is kept
        out = RunFiles.run(RUN, run -> run.getJSONObject("call").getJSONObject("rows").getJSONObject("2").put("signeddate", "2024-01-01"));
        assertEquals("2024-01-01 00:00:00", ContractInitDomainDataServiceTest.current(out, "XY-102").getString("signeddate"));
    }

    @Test
    public void otherEmployeesContractAndFixedPeriodWithoutEndRefused() throws Exception {
        JSONObject out = RunFiles.run(RUN, run -> {
            JSONObject rows = run.getJSONObject("call").getJSONObject("rows");
            // Removing row 1's contract end date trips the fixed-period rule, and pointing row 2
            // at HT-001 links a contract of another employee.
            rows.getJSONObject("1").remove("contractenddate");
            rows.getJSONObject("2").put("origincontractnumbertmp", "HT-001");
        });

        JSONObject errors = out.getJSONObject("errors");
        assertTrue(errors.getString("1").contains("合同期限类型为固定期限时，合同结束日期不能为空"));
        assertEquals("关联合同档案编号“HT-001”不属于当前员工的合同，请修改;", errors.getString("2"));
        // Both refusals leave no success.
        assertTrue(out.getJSONObject("successes").isEmpty());
    }
}
