/*
 * Steps through the mobile personal-information confirm page with a recorded run. Notifications
 * carry the refusals, shownForms the page opened next, changed the bills and activities written,
 * and calls the service calls in order. Variants edit the steps or the bill's businessstatus
 * before the run.
 */
package kd.hr.hlcm.formplugin.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** F7: the employee checks their personal information, then goes on to sign. */
public class EmpInfoConfirmPluginTest {

    /**
     * This reads only the first notification, and tests that need a later message read it by
     * index.
     */
    private static String firstError(JSONObject out) {
        return out.getJSONObject("view").getJSONArray("notifications").getJSONObject(0).getString("message");
    }

    @Test
    public void aBadIdNumberIsRefusedThenTheConfirmedInfoIsSavedAndSigningOpens() throws Exception {
        JSONObject out = RunFiles.run("runs/F7-emp-info-confirm.json");
        // The first notification is the ID-number format error, yet the run still ends with the
        // bill saved, so later steps go on past that refusal.
        assertEquals("证件号码格式错误，请修改。", firstError(out));
        // After confirming, the sign page hlcm_signcontractinfo is the first form shown.
        assertEquals("hlcm_signcontractinfo", out.getJSONObject("view").getJSONArray("shownForms").getJSONObject(0).getString("formId"));
        JSONObject bill = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        assertEquals("深圳福田", bill.getString("residentialaddress"));
        assertEquals("G", bill.getString("billstatus"));
        assertEquals("2", out.getJSONObject("changed").getJSONArray("hlcm_activity").getJSONObject(0).getString("processstatus"));
        JSONArray calls = out.getJSONArray("calls");
        // The last recorded call is consentTask, so it follows every other call of the confirm.
        assertEquals("consentTask", calls.getJSONObject(calls.size() - 1).getString("method"));
    }

    @Test
    public void aForeignPhoneOrAnAlreadyConfirmedOrStoppedBillIsRefused() throws Exception {
        // fluentRemove(1) then fluentRemove(0) clears the first two steps, and a step setting a
        // +852 number is put first.
        JSONObject phone = RunFiles.run("runs/F7-emp-info-confirm.json", run -> run.getJSONObject("call").getJSONArray("steps")
                .fluentRemove(1).fluentRemove(0).fluentAdd(0, JSONObject.parseObject("{\"set\": \"empphone\", \"value\": \"+85291234567\"}")));
        assertEquals("只可输入中国大陆的手机号码。", firstError(phone));
        // businessstatus 3 produces the already-confirmed refusal as the second notification
        // (index 1), and no bill is written.
        JSONObject confirmed = RunFiles.run("runs/F7-emp-info-confirm.json", run -> run.getJSONObject("rows")
                .getJSONArray("hlcm_contractapplybase").getJSONObject(0).put("businessstatus", "3"));
        assertEquals("您的个人信息已提交确认，不可重复确认。", confirmed.getJSONObject("view").getJSONArray("notifications")
                .getJSONObject(1).getString("message"));
        assertEquals(null, confirmed.getJSONObject("changed").get("hlcm_contractapplybase"));
        JSONObject stopped = RunFiles.run("runs/F7-emp-info-confirm.json", run -> run.getJSONObject("rows")
                .getJSONArray("hlcm_contractapplybase").getJSONObject(0).put("businessstatus", "6"));
        // With businessstatus 6 the page is read-only (VIEW), says the process has stopped and
        // opens no sign page.
        assertEquals("VIEW", stopped.getJSONObject("view").getString("status"));
        assertEquals("您的签署流程已终止，请联系HR进行处理。", stopped.getJSONObject("view").getJSONArray("notifications")
                .getJSONObject(1).getString("message"));
        assertEquals(0, stopped.getJSONObject("view").getJSONArray("shownForms").size());
    }
}
