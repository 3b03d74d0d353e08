package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S15: a signing-company change message; contracts signed with an older version of a changed company are pre-warned.
 */
public class HLCMSignCompanyChangeNotifyServiceTest {

    private static final String RUN = "runs/S15-sign-company-change.json";

    @Test
    public void contractsOnAnOldVersionOfTheChangedCompanyAreWarnedAfresh() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        JSONArray warns = out.getJSONObject("changed").getJSONArray("hlcm_prewarn");
        assertEquals(1, warns.size());
        // Only contract 11, signed with an older version of a changed company, gets a new warning,
        // of type 3.
        assertEquals(11L, warns.getJSONObject(0).getJSONObject("contract").getLongValue("id"));
        assertEquals("3", warns.getJSONObject(0).getString("warntype"));
        assertEquals("张三", warns.getJSONObject(0).getString("empname"));
        // the old warning of company 300 is replaced; that of company 310 (not in the message) stays
        assertEquals("[\"81\"]", out.getJSONObject("deleted").getJSONArray("hlcm_prewarn").toJSONString());
    }

    @Test
    public void anEmptyMessageChangesNothing() throws Exception {
        // Empty message content: success, with nothing written or deleted.
        JSONObject out = RunFiles.run(RUN, run ->
            run.getJSONObject("call").getJSONArray("args").getJSONObject(0).put("msgcontent", ""));

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        assertTrue(out.getJSONObject("changed").isEmpty());
        assertTrue(out.getJSONObject("deleted").isEmpty());
    }
}
