package kd.hr.hlcm.formplugin.billapply.contractapply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * F1: contract sign applications opened in the form engine's order through the host runner.
 */
public class ContractSignFormPluginTest {

    @Test
    public void newContractIsRefusedForEachEmployeeWhileTheLicenceIsRefused() throws Exception {
        JSONObject out = RunFiles.run("runs/F1-contract-new.json");
        JSONObject view = out.getJSONObject("view");
        List<String> messages = messages(view);
        String licence = "证照签发数量已达许可上限或未获得许可，请联系管理员。";
        // Only the first three notifications are compared, so later messages in the run do not
        // affect this check.
        assertEquals("the notice, then one refusal per chosen employee", Arrays.asList(licence, licence, licence),
                messages.subList(0, 3));
        // The refused employee is not filled into the bill, and neither is the name.
        assertEquals(null, view.getJSONObject("data").get("ermanfile"));
        assertEquals(null, view.getJSONObject("data").get("empname"));
        // The last operation in the run is cancelled, and nothing is written to the base table.
        assertEquals(true, view.getJSONArray("operations").getJSONObject(view.getJSONArray("operations").size() - 1).get("cancelled"));
        assertEquals(null, out.getJSONObject("changed").get("hlcm_contractapplybase"));
        // The employee F7 offers only row 802.
        assertEquals("the chosen T1 and the employee protocol T3 are left out", "[802]",
                out.getJSONArray("f7").getJSONObject(0).getString("rows"));
    }

    @Test
    public void renewStartsTheDayAfterTheOldContract() throws Exception {
        JSONObject view = RunFiles.run("runs/F1-contract-renew.json").getJSONObject("view");
        // The first notification is the legal notice on consecutive fixed-term contracts. The
        // second refuses a start that comes before the old contract's start.
        assertTrue(messages(view).get(0).startsWith("根据《中华人民共和国劳动合同法》：连续订立二次固定期限劳动合同后"));
        assertEquals("合同开始日期“2023-01-01”必须晚于原合同的开始日期“2023-03-01”，请修改。", messages(view).get(1));
        JSONObject bill = view.getJSONObject("data");
        // The renewal count is stored on the new bill.
        assertEquals(2, bill.getIntValue("renewcount"));
        assertEquals("2026-03-01 00:00:00", bill.get("startdate"));
        // From 2026-03-01, two years less a day is 2028-02-29, since 2028 is a leap year.
        assertEquals("2028-02-29 00:00:00", bill.get("enddate"));
    }

    @Test
    public void stopDateMustNotPassTheOldContractEnd() throws Exception {
        JSONObject out = RunFiles.run("runs/F1-contract-stop.json");
        JSONObject view = out.getJSONObject("view");
        // A stop date later than the old contract's end is refused, and the saved cancel date
        // equals that end, 2026-02-28.
        assertEquals("合同终止日期“2026-06-30”不能晚于原合同的结束日期“2026-02-28”，请修改合同终止日期。", messages(view).get(0));
        JSONObject saved = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        assertEquals(41, saved.getJSONObject("oldcontract").getIntValue("id"));
        assertEquals("2026-02-28 00:00:00", saved.get("canceldate"));
    }

    @Test
    public void cancelTemplatesNeedAContractTypeAndKeepToItsName() throws Exception {
        JSONObject out = RunFiles.run("runs/F1-cancel-f7.json");
        assertEquals("请先选择合同类型。", messages(out.getJSONObject("view")).get(0));
        assertEquals(true, out.getJSONArray("f7").getJSONObject(0).get("cancelled"));
        // The first F7 open is cancelled until a contract type is chosen. After that, only
        // template 801 matches.
        assertEquals("[801]", out.getJSONArray("f7").getJSONObject(1).getString("rows"));
    }

    @Test
    public void archivedBillShowsItsContractCard() throws Exception {
        JSONObject controls = RunFiles.run("runs/F1-contract-view.json").getJSONObject("view").getJSONObject("controls");
        assertEquals("Li Lei", controls.getJSONObject("r1name").get("text"));
        // The period is shown with one decimal place and its unit.
        assertEquals("3.0年", controls.getJSONObject("r2period").get("text"));
        assertEquals("6个月", controls.getJSONObject("r2probationperiod").get("text"));
    }

    /**
     * Collects the notification messages in the order they were shown.
     */
    static List<String> messages(JSONObject view) {
        return view.getJSONArray("notifications").stream().map(n -> ((JSONObject) n).getString("message"))
                .collect(java.util.stream.Collectors.toList());
    }
}
