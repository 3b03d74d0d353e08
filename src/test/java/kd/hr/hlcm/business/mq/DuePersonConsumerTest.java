/*
 * Feeds the consumer a due-person MQ message from the run file and checks the outcome: the message
 * is acked, each contract row has its phone and ID-card number masked, and both privacy-exec
 * records are marked done. The second test breaks the message in two ways and expects each break
 * to fail with its own error, without writing or calling anything.
 */
package kd.hr.hlcm.business.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * M1: the MQ hands the consumer a message naming due persons; their fields are anonymised by the privacy config.
 */
public class DuePersonConsumerTest {

    private static final String RUN = "runs/M1-due-person.json";

    @Test
    public void duePersonsFieldsAnonymisedAndRunStatusCompleted() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        // Acked ids are listed as JSON, and only m-1 is expected.
        assertEquals("[\"m-1\"]", out.getJSONArray("acked").toJSONString());
        JSONArray contracts = out.getJSONObject("changed").getJSONArray("hlcm_contractsource");
        assertEquals(2, contracts.size());
        for (int i = 0; i < 2; i++) {
            JSONObject contract = contracts.getJSONObject(i);
            // Rows come back in id order, 11 then 12.
            assertEquals(11L + i, contract.getLongValue("id"));
            assertEquals("***", contract.getString("phone"));
            assertEquals("***", contract.getString("cardnumber"));
            // the custom rule is left to its own class: the name stays
            assertFalse("***".equals(contract.getString("empname")));
        }
        JSONArray execs = out.getJSONObject("changed").getJSONArray("hrcs_privacyexec");
        // execstatus "1" on both execution rows is what the test name calls a completed run
        // status.
        assertEquals("1", execs.getJSONObject(0).getString("execstatus"));
        assertEquals("1", execs.getJSONObject(1).getString("execstatus"));
    }

    @Test
    public void noValidConfigOrMessageThrowsItsOwnErrorAndChangesNothing() throws Exception {
        // Setting bizAppId to 10 leaves no privacy relation, so the consumer throws before
        // touching any table.
        JSONObject noConfig = RunFiles.run(RUN, run -> run.getJSONObject("call").getJSONObject("message").put("bizAppId", "10"));
        assertTrue(noConfig.getString("thrown").endsWith("getPrivacyRelation return null!"));
        assertTrue(noConfig.getJSONObject("changed").isEmpty());

        // Without dataSubjectIds the message is rejected before any outbound call.
        JSONObject noSubjects = RunFiles.run(RUN, run -> run.getJSONObject("call").getJSONObject("message").remove("dataSubjectIds"));
        assertTrue(noSubjects.getString("thrown").endsWith("message is invalid!"));
        assertTrue(noSubjects.getJSONArray("calls").isEmpty());
    }
}
