package kd.hr.hlcm.formplugin.signmgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * F10: the sign list opens a row's bill in the page of its sign way and status (a stopped bill in the stop tab); only a bill in handling has a remaining time.
 */
public class SignCommonListPluginTest {

    @Test
    public void hyperlinkOpensTheBillPageAndRemainingTimeShowsForBillsInHandling() throws Exception {
        JSONObject out = RunFiles.run("runs/F10-sign-list.json");

        // Each hyperlink click opens one form. Which form opens depends on the row's sign way and
        // status, so every row here lands on a different page.
        JSONArray shown = out.getJSONObject("view").getJSONArray("shownForms");
        assertEquals("hlcm_paper_beginlist", shown.getJSONObject(0).getString("formId"));
        assertEquals(21L, shown.getJSONObject(0).getLongValue("pkId"));
        assertEquals("hlcm_elec_esignlist", shown.getJSONObject(1).getString("formId"));
        assertEquals("hlcm_paper_stoplist", shown.getJSONObject(2).getString("formId"));
        assertEquals("hlcm_elec_stoplist", shown.getJSONObject(3).getString("formId"));
        assertEquals("劳动合同签署-王五", shown.getJSONObject(2).getString("caption"));
        JSONArray remain = out.getJSONObject("packaged").getJSONArray("remaintime");
        // Remaining time is counted against now, so only its days, hours and minutes shape is
        // checked. On failure the value itself is shown.
        assertTrue(remain.getString(0), remain.getString(0).matches("\\d+天\\d+小时\\d+分钟"));
        // A bill not in handling gets an empty string, not null.
        assertEquals("", remain.getString(1));
    }
}
