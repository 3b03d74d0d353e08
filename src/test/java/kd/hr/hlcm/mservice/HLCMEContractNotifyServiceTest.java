/*
 * Replays e-signature callbacks against the S9 run file and checks how the sign bill, its activity
 * and the contract respond. notify swaps the call's method name and its JSON arguments, so one run
 * file serves every callback; unchanged, the file delivers an employee-signed notice. The employee
 * case checks the stored signed file and the attachment row built from person, contract number and
 * template name. Company signing archives the bill and adds a contract, and the fail callbacks
 * either set the activity's status or throw for an unknown contract number.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S9: the e-signature service's notifications move the sign bill and its activity on.
 */
public class HLCMEContractNotifyServiceTest {

    private static final String RUN = "runs/S9-econtract-notify.json";

    private static JSONObject notify(String method, String args) throws Exception {
        return RunFiles.run(RUN, run -> run.getJSONObject("call").fluentPut("method", method).put("args", JSON.parseArray(args)));
    }

    /**
     * Returns the first changed row of an entity. If the entity has no changed rows, getJSONArray
     * returns null and the call throws a NullPointerException rather than returning null.
     */
    private static JSONObject first(JSONObject out, String entity) {
        return out.getJSONObject("changed").getJSONArray(entity).getJSONObject(0);
    }

    @Test
    public void employeeSignedKeepsTheSignedFileAndCompletesTheActivity() throws Exception {
        JSONObject out = RunFiles.run(RUN);

        JSONObject bill = first(out, "hlcm_contractapplybase");
        assertEquals("2", bill.getString("signstatus"));
        JSONObject entry = bill.getJSONArray("entryentity").getJSONObject(0);
        assertTrue(entry.getBooleanValue("isdone"));
        // The stored path joins the bill entity and 6011 with a file name made of person, contract
        // number and template name plus the pdf extension, so changing any of these parts moves
        // the file.
        String path = "/hlcm/hlcm_contractapplybase/6011/attachments/Han Mei-HT-601-Fixed term.pdf";
        assertEquals(path, entry.getString("presigndocurl"));
        assertEquals("[\"Labour contract HT-601, signed by Han Mei\"]", out.getJSONObject("files").getJSONArray(path).toJSONString());
        assertEquals("empsignnotify", first(out, "bos_attachment").getString("fattachmentpanel"));
        assertEquals("2", first(out, "hlcm_activity").getString("processstatus"));
        assertEquals("[7001,[1006],\"\"]", out.getJSONArray("calls").getJSONObject(1).getJSONArray("args").toJSONString());

        // a dot in the file's name: only the last one starts the extension
        out = RunFiles.run(RUN, run -> run.getJSONObject("rows").getJSONArray("hlcm_contracttemplate").getJSONObject(0)
                .put("name", "Fixed term v1.2"));
        assertEquals("Han Mei-HT-601-Fixed term v1.2", first(out, "bos_attachment").getString("fattachmentname"));
        assertEquals("pdf", first(out, "bos_attachment").getString("fextname"));
    }

    @Test
    public void companySignedArchivesTheBillAndMakesItsContract() throws Exception {
        JSONObject out = notify("companySignNotify", "[\"EC-602\"]");

        assertNull(out.get("thrown"));
        JSONObject bill = first(out, "hlcm_contractapplybase");
        assertEquals(602L, bill.getLongValue("id"));
        assertEquals("4", bill.getString("handlestatus"));
        assertEquals("HT-602", first(out, "hlcm_contractsource").getString("number"));
        assertEquals(8002L, first(out, "hlcm_activity").getLongValue("id"));
        assertEquals("2", first(out, "hlcm_activity").getString("processstatus"));
    }

    @Test
    public void aSignFailureMarksTheActivityAndAnUnknownContractIsRefused() throws Exception {
        JSONObject out = notify("signFailNotify", "[{\"contractNo\": \"EC-601\"}]");
        // A failed employee signing sets the activity's process status to "3", where a completed
        // signing sets "2".
        assertEquals("3", first(out, "hlcm_activity").getString("processstatus"));

        out = notify("companySignFailNotify", "[{\"contractNo\": \"EC-999\"}]");
        // An unknown contract number throws before any write, so changed stays empty.
        assertEquals("kd.bos.exception.KDBizException: signBill not exists", out.getString("thrown"));
        assertTrue(out.getJSONObject("changed").isEmpty());
    }
}
