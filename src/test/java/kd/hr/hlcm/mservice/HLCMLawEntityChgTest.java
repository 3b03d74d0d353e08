/*
 * Feeds law-entity change messages from the S12 run file to the service and checks the notice sent
 * to contract managers. sent reads the first recorded call, asserts that it is batchSendMessages
 * and returns the first message of its first argument. message gives the incoming message object
 * so a test can replace its content. The law-entity row's status decides the template, and the
 * message's eventId decides whether anything is sent.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S12: a law-entity change message; the contract managers are told what changed.
 */
public class HLCMLawEntityChgTest {

    private static final String RUN = "runs/S12-lawentity-chg.json";

    @Test
    public void contractManagersAreToldWhichFieldsChanged() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        JSONObject message = sent(out);
        // The notice goes to users 7 and 8, and its content lists only the fields that differ from
        // the latest change entry.
        assertEquals("[7,8]", message.getJSONArray("userIds").toJSONString());
        assertEquals("hlcm_lawentitychg", message.getString("templateNumber"));
        // compared with the latest change entry: only the name differs
        assertEquals("新名称：名称发生变更", message.getString("content"));
    }

    @Test
    public void aLogoutUsesTheLogoutTemplate() throws Exception {
        // An oprsts of "2" on the law-entity row switches the template to the logout one.
        JSONObject out = RunFiles.run(RUN, run ->
            run.getJSONObject("rows").getJSONArray("hbss_lawentity").getJSONObject(0).put("oprsts", "2"));

        assertEquals("hlcm_lawentitylogout", sent(out).getString("templateNumber"));
    }

    @Test
    public void anUnknownEventSendsNothingAndAMessageWithoutEventFails() throws Exception {
        // An event id the service does not handle still returns success, but a message with no
        // eventId returns failure. Each of these runs records exactly one call, so neither sends a
        // notice beyond that.
        JSONObject unknown = RunFiles.run(RUN, run -> message(run).put("msgcontent", "{\"eventId\": 901}"));
        assertTrue(unknown.getJSONObject("returned").getBooleanValue("success"));
        assertEquals(1, unknown.getJSONArray("calls").size());

        JSONObject noEvent = RunFiles.run(RUN, run -> message(run).put("msgcontent", "{}"));
        assertFalse(noEvent.getJSONObject("returned").getBooleanValue("success"));
        assertEquals(1, noEvent.getJSONArray("calls").size());
    }

    private static JSONObject message(JSONObject run) {
        return run.getJSONObject("call").getJSONArray("args").getJSONObject(0);
    }

    private static JSONObject sent(JSONObject out) {
        JSONObject call = out.getJSONArray("calls").getJSONObject(0);
        assertEquals("batchSendMessages", call.getString("method"));
        return ((JSONArray) call.getJSONArray("args").get(0)).getJSONObject(0);
    }
}
