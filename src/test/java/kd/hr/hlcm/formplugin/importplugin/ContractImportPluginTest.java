/*
 * Runs import scenarios for four kinds of sign bill and checks which rows each import cancels,
 * with what message, and which bills it writes. The cancelled helper takes the first message of
 * the first cancelled entry, whether that entry is one object or an array of them. The last test
 * edits two input rows before the run to trigger the numbering and period-range checks.
 */
package kd.hr.hlcm.formplugin.importplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** F5: sign bills imported with the employee-file checks of each kind of bill. */
public class ContractImportPluginTest {

    private static String cancelled(JSONObject out) {
        Object first = out.getJSONArray("cancelled").get(0);
        // For an array entry only its first message is read, and any other message on the same row
        // goes unchecked.
        return (first instanceof JSONArray ? ((JSONArray) first).getJSONObject(0) : (JSONObject) first).getString("message");
    }

    @Test
    public void contractsAreImportedWithThePersonCardAndARowWithoutAPostIsRefused() throws Exception {
        JSONObject out = RunFiles.run("runs/F5-contract-import.json");
        // The row that fills none of post code, standard post code or job code is cancelled.
        assertEquals("岗位编码、标准岗位编码、职位编码必须填写一个。", cancelled(out));
        JSONArray bills = out.getJSONObject("changed").getJSONArray("hlcm_contractapplynew");
        // Two bills remain after the refused row is dropped, and the one at index 1 carries
        // employee-file id 502.
        assertEquals(2, bills.size());
        assertEquals("李四", bills.getJSONObject(1).getString("empname"));
        assertEquals(502L, bills.getJSONObject(1).getJSONObject("ermanfile").getLongValue("id"));
    }

    @Test
    public void aRenewalImportedOnTheRenewFormCountsOneMoreThanTheOldContract() throws Exception {
        JSONObject bill = RunFiles.run("runs/F5-contract-renew-import.json").getJSONObject("changed")
                .getJSONArray("hlcm_contractapplyrenew").getJSONObject(0);
        // businesstype 2 is the renew form's default and is not read from the imported row.
        assertEquals("the form's default", "2", bill.getString("businesstype"));
        assertEquals(901L, bill.getJSONObject("oldcontract").getLongValue("id"));
        assertEquals(2, bill.getIntValue("renewcount"));
    }

    @Test
    public void anEmployeeProtocolNeedsANonEmploymentLabourRelation() throws Exception {
        JSONObject out = RunFiles.run("runs/F5-empprotocol-import.json");
        // The refused row's employee has an employment-type labour relation whose category is not
        // intern, labour service, rehire or external.
        assertEquals("该员工的用工关系类型为雇佣类，所属用工类型分类不是实习类/劳务类/返聘类/外部类，请修改员工的所属岗位、标准岗位、职位或部门。",
                cancelled(out));
        assertEquals("S1", out.getJSONObject("changed").getJSONArray("hlcm_empprotocolnew").getJSONObject(0).getString("empnumber"));
    }

    @Test
    public void anOtherProtocolLinksOnlyItsOwnEmployeesMainContract() throws Exception {
        JSONObject out = RunFiles.run("runs/F5-otherprotocol-import.json");
        // The row linking contract HT-9, which is not that employee's, is cancelled, and the one
        // bill written links contract 901.
        assertEquals("关联合同“HT-9”不是该员工的合同，请修改。", cancelled(out));
        JSONArray bills = out.getJSONObject("changed").getJSONArray("hlcm_otheragreements");
        assertEquals(1, bills.size());
        assertEquals(901L, bills.getJSONObject(0).getJSONObject("maincontract").getLongValue("id"));
    }

    @Test
    public void aContractNeedsANumberWithoutACodeRuleAndAPeriodInRange() throws Exception {
        JSONObject out = RunFiles.run("runs/F5-contract-import.json", run -> {
            JSONArray rows = run.getJSONObject("call").getJSONArray("rows");
            // Without contractnumber and with no auto code rule, row 0 fails the number check.
            rows.getJSONObject(0).remove("contractnumber");
            // The value 10000 lies past the allowed 0.0–9999.9 range for period.
            rows.getJSONObject(1).put("period", "10000");
        });
        // Here the cancelled entries are read directly as objects in row order: row 0's message
        // first, then row 1's.
        JSONArray cancelled = out.getJSONArray("cancelled");
        assertEquals("系统无设置自动编码规则，合同编号为必录字段。", cancelled.getJSONObject(0).getString("message"));
        assertEquals("合同期限范围输入不符合规范，请输入范围【0.0-9999.9】。", cancelled.getJSONObject(1).getString("message"));
    }
}
