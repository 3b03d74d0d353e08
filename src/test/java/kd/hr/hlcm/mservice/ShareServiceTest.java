/*
 * Asks the share service which buttons a sign activity shows, by running one file and reading its
 * "returned" object. That object's code, data.showform and data.buttons are what the tests check.
 * The helper returned(...) rewrites the activityId of the call's first argument, so one file
 * serves every activity. Button keys are compared as a JSON array in the order the service
 * returned them.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S18: the share centre asks which buttons a sign activity shows.
 */
public class ShareServiceTest {

    private static final String RUN = "runs/S18-share-buttons.json";

    @Test
    public void aPendingCompleteSignActivityShowsCompleteSignForItsPermission() throws Exception {
        // Runs the file as it stands, with the activity it names.
        JSONObject returned = RunFiles.run(RUN).getJSONObject("returned");

        assertEquals("300", returned.getString("code"));
        assertEquals("hlcm_paper_comptab", returned.getJSONObject("data").getString("showform"));
        // stop-sign is not granted to the user
        assertEquals("[\"signout\",\"tblrefresh\",\"compsign\"]", keys(returned));
    }

    @Test
    public void anEndedProcessShowsOnlyTheDefaultsAndAnUnknownActivityNone() throws Exception {
        // Activity 552 still gives code 300, but only the two buttons that every answer here
        // starts with.
        JSONObject ended = returned("552");
        assertEquals("300", ended.getString("code"));
        assertEquals("[\"signout\",\"tblrefresh\"]", keys(ended));

        // An activity id the run does not know gives code 301 and a message key instead of data.
        JSONObject unknown = returned("559");
        assertEquals("301", unknown.getString("code"));
        assertEquals("activity.instance.do.not.exit", unknown.getString("message"));
    }

    /**
     * Long.valueOf parses the id, so a non-numeric string fails before the run starts.
     */
    private static JSONObject returned(String activityId) throws Exception {
        return RunFiles.run(RUN, run -> run.getJSONObject("call").getJSONArray("args").getJSONObject(0)
            .put("activityId", Long.valueOf(activityId))).getJSONObject("returned");
    }

    /**
     * Collects each button's btnkey in returned order; a button without one adds null.
     */
    private static String keys(JSONObject returned) {
        JSONArray keys = new JSONArray();
        JSONArray buttons = returned.getJSONObject("data").getJSONArray("buttons");
        for (int i = 0; i < buttons.size(); i++) {
            keys.add(buttons.getJSONObject(i).getString("btnkey"));
        }
        return keys.toJSONString();
    }
}
