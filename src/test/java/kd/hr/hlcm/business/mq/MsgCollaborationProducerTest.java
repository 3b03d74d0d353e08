/*
 * Checks the collaboration message published for a terminated sign bill. There must be exactly one
 * publishAction call, whose title is the employee name plus the suffix, with the bill id as
 * message number, the sender, and a Base64-serialized params map. Removing the bill's employee
 * name must end in no publish and no thrown error.
 */
package kd.hr.hlcm.business.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.host.RunFiles;

/**
 * M2: the "process terminated" collaboration message of a stopped sign bill.
 */
public class MsgCollaborationProducerTest {

    private static final String RUN = "runs/M2-release-message.json";

    @Test
    public void terminatedMessagePublishedWithTitleSenderAndBill() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        assertEquals(1, out.getJSONArray("calls").size());
        JSONObject call = out.getJSONArray("calls").getJSONObject(0);
        assertEquals("publishAction", call.getString("method"));
        JSONObject message = call.getJSONArray("args").getJSONObject(0);
        assertEquals("Li Lei流程终止", message.getString("msgTitle"));
        // msgNumber is bill 21's id as text.
        assertEquals("21", message.getString("msgNumber"));
        assertEquals("MP20220228000076", message.getString("msgPubNo"));
        assertEquals(7L, message.getLongValue("senderId"));
        // params is a Base64 string, and deserializing it must give back a one-entry map carrying
        // the bill id as a Long, so 21 as an Integer would fail this comparison.
        assertEquals(Collections.singletonMap("billId", 21L),
                SerializationUtils.deSerializeFromBase64(message.getString("params")));
    }

    @Test
    public void billWithoutEmployeeNameIsLoggedNotPublished() throws Exception {
        JSONObject out = RunFiles.run(RUN, run -> run.getJSONObject("rows").getJSONArray("hlcm_signmanagebase")
                .getJSONObject(0).remove("empname"));

        assertTrue(out.getJSONArray("calls").isEmpty());
        // The missing name is handled without an exception reaching the runner.
        assertTrue(!out.containsKey("thrown"));
    }
}
