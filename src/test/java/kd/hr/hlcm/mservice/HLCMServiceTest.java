/*
 * Runs the S1–S7 run files, each naming one HLCMService method, and checks both normal and failing
 * calls. run swaps a run file's call arguments for a parsed JSON array, so a failing case reuses
 * the same stored rows. row picks a changed row by id. The scenes cover saving a hired person and
 * marking its message consumed, invalidating contracts on quitting, querying contracts by filters,
 * and revising versions. They also cover generating contracts from bills, abandoning sign
 * processes and filling a template's keywords into a file.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S1–S7: HLCMService called through the dispatcher as another HR app calls it.
 */
public class HLCMServiceTest {

    /** The run file with other arguments for its call. */
    private static JSONObject run(String name, String args) throws Exception {
        // The string must parse to a JSON array. It replaces args whole, so every argument of the
        // method has to be given.
        return RunFiles.run(name, run -> run.getJSONObject("call").put("args", JSON.parseArray(args)));
    }

    /**
     * Scans the entity's changed rows in order and returns the first one whose id matches. It
     * throws when the entity has no changed rows at all, so a null result means the entity changed
     * but not that row.
     */
    private static JSONObject row(JSONObject out, String entity, long id) {
        for (Object one : out.getJSONObject("changed").getJSONArray(entity)) {
            if (((JSONObject) one).getLongValue("id") == id) {
                return (JSONObject) one;
            }
        }
        return null;
    }

    // S1
    @Test
    public void hiredPersonIsSavedWithStartStatusAndMessageMarkedConsumed() throws Exception {
        JSONObject out = RunFiles.run("runs/S1-hired-person.json");

        JSONArray hired = out.getJSONObject("changed").getJSONArray("hlcm_hiredperson");
        assertEquals(1, hired.size());
        assertEquals(61L, hired.getJSONObject(0).getJSONObject("ermanfile").getLongValue("id"));
        assertEquals("E006", hired.getJSONObject(0).getString("empnumber"));
        assertEquals("1", hired.getJSONObject(0).getString("startstatus"));
        // The consume update is the second recorded call. Its argument is compared whole as text,
        // so the subscription number, handle status "1" and message-centre id 77 must appear in
        // exactly that form.
        JSONObject consumed = out.getJSONArray("calls").getJSONObject(1);
        assertEquals("updateConsumeMsgInfo", consumed.getString("method"));
        assertEquals("{\"msgSubNo\":\"SUB-1\",\"handleStatus\":\"1\",\"msgCenterId\":77}",
                consumed.getJSONArray("args").getJSONObject(0).toJSONString());
    }

    @Test
    public void anAlreadyHiredPersonIsLeftAloneAndAnUnknownRecordFails() throws Exception {
        // Pointing the stored hired-person row at person 6 makes that person already hired.
        // Nothing is saved, yet the second call still marks the message consumed.
        JSONObject out = RunFiles.run("runs/S1-hired-person.json", run -> run.getJSONObject("rows")
                .getJSONArray("hlcm_hiredperson").getJSONObject(0).getJSONObject("person").put("id", 6));
        assertTrue(out.getJSONObject("changed").isEmpty());
        assertEquals("updateConsumeMsgInfo", out.getJSONArray("calls").getJSONObject(1).getString("method"));

        // The replacement message content leads to a change record that does not exist, so the
        // service throws a KDBizException; two calls are still recorded.
        out = run("runs/S1-hired-person.json", "[{\"@entity\": \"hrcs_msgcenter\", \"msgcontent\": \"eyJyZWNvcmRJZCI6OTF9\"}]");
        assertEquals("kd.bos.exception.KDBizException: No person change record 91.", out.getString("thrown"));
        assertEquals(2, out.getJSONArray("calls").size());
    }

    // S2
    @Test
    public void quittingInvalidatesThePersonsContractsAndDiscardsFutureOnes() throws Exception {
        JSONObject out = RunFiles.run("runs/S2-quit-invalid.json");

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        // Contract 11 is invalidated with status "2", an actual end on the quit end date, bsed one
        // day later, sign status "4" and the quit cancel reason. Contract 12 only gets sign status
        // "7", contract 13 is not touched, and hired person 50 is deleted.
        JSONObject invalid = row(out, "hlcm_contractsource", 11);
        assertEquals("2", invalid.getString("contractstatus"));
        assertEquals("2026-06-30 00:00:00", invalid.getString("actualenddate"));
        assertEquals("2026-07-01 00:00:00", invalid.getString("bsed"));
        assertEquals("4", invalid.getString("signstatus"));
        assertEquals("员工已离职合同失效", invalid.getString("cancelreason"));
        assertEquals("7", row(out, "hlcm_contractsource", 12).getString("signstatus"));
        assertNull(row(out, "hlcm_contractsource", 13));
        assertEquals("[\"50\"]", out.getJSONObject("deleted").getJSONArray("hlcm_hiredperson").toJSONString());
    }

    @Test
    public void quitWithoutPersonIdFailsAndChangesNothing() throws Exception {
        // Arguments with an end date but no person id fail validation before any write.
        JSONObject out = run("runs/S2-quit-invalid.json", "[{\"contractenddate\": \"2026-06-30\"}]");

        assertFalse(out.getJSONObject("returned").getBooleanValue("success"));
        assertTrue(out.getJSONObject("changed").isEmpty());
    }

    // S3
    @Test
    public void queryContractsGivesCurrentContractsMatchingEveryFilter() throws Exception {
        JSONArray contracts = RunFiles.run("runs/S3-query-contracts.json").getJSONObject("returned").getJSONArray("contracts");

        // Only the two current contracts that match every filter come back, in the order HT-011
        // then HT-012.
        assertEquals(2, contracts.size());
        assertEquals("HT-011", contracts.getJSONObject(0).getString("number"));
        assertEquals(100L, contracts.getJSONObject(0).getLongValue("ermanorg"));
        assertEquals("HT-012", contracts.getJSONObject(1).getString("number"));
    }

    @Test
    public void queryContractsRefusesAnUnknownKeyOrAWrongType() throws Exception {
        // person is not an accepted filter key and is refused by name. ermanorg given as a plain
        // JSON array instead of a Long array is refused by type, and in that case the contract
        // list comes back empty.
        JSONObject returned = run("runs/S3-query-contracts.json", "[{\"person\": {\"@array\": \"Long\", \"items\": [6]}}]")
                .getJSONObject("returned");
        assertFalse(returned.getBooleanValue("success"));
        assertEquals("illegal argument person", returned.getString("errorMsg"));

        returned = run("runs/S3-query-contracts.json", "[{\"ermanorg\": [100]}]").getJSONObject("returned");
        assertEquals("argument ermanorg must be java.lang.Long[]", returned.getString("errorMsg"));
        assertTrue(returned.getJSONArray("contracts").isEmpty());
    }

    // S4
    @Test
    public void reviseVersionChangesTheVersionsInEffectAndTheirContracts() throws Exception {
        JSONObject out = RunFiles.run("runs/S4-revise-version.json");

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        // Versions 21 and 23 and contracts 11 and 12 all get department 201, while row 22 must
        // stay unchanged.
        for (long id : new long[] {21, 23, 11, 12}) {
            assertEquals(201L, row(out, "hlcm_contractsource", id).getJSONObject("department").getLongValue("id"));
        }
        assertNull(row(out, "hlcm_contractsource", 22));
        JSONObject version = row(out, "hlcm_contractsource", 21);
        // position had no value before the revision and must still come back as a reference to
        // hbpm_positionhr, with job set to 841.
        assertEquals("a field with no value before gets a reference too", "hbpm_positionhr",
                version.getJSONObject("position").getString("@entity"));
        assertEquals(841L, version.getJSONObject("job").getLongValue("id"));
    }

    @Test
    public void reviseVersionFailsOnAContractWithoutVersionInEffectOrABadParam() throws Exception {
        // One valid item and one boid with no version in effect make the whole call fail and
        // change nothing, so a batch of revisions is applied entirely or not at all.
        JSONObject out = run("runs/S4-revise-version.json", "[[{\"boid\": 11, \"department\": 201}, {\"boid\": 99}]]");
        assertEquals("合同（boid：99）不存在生效中的版本。", out.getJSONObject("returned").getString("errorMsg"));
        assertTrue(out.getJSONObject("changed").isEmpty());

        // boid given as a string is refused, and the message prints the expected class in the form
        // produced by Class.toString.
        out = run("runs/S4-revise-version.json", "[[{\"boid\": \"11\"}]]");
        assertEquals("argument boid must be public final class java.lang.Long", out.getJSONObject("returned").getString("errorMsg"));
    }

    // S5
    @Test
    public void generateContractAddsChangesAndStopsContractsFromBills() throws Exception {
        JSONObject out = RunFiles.run("runs/S5-generate-contract.json");

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        // Added, changed and stopped contracts all land in hlcm_contractsource, six rows in all.
        // The new contract is found by position, and the changed and stopped ones by id.
        JSONArray contracts = out.getJSONObject("changed").getJSONArray("hlcm_contractsource");
        assertEquals(6, contracts.size());
        JSONObject added = contracts.getJSONObject(1);
        assertEquals("HT-301", added.getString("number"));
        assertEquals("1", added.getString("contractstatus"));
        assertEquals(6L, added.getJSONObject("person").getLongValue("id"));
        JSONObject changed = row(out, "hlcm_contractsource", 11);
        assertEquals("2027-12-31 00:00:00", changed.getString("enddate"));
        assertEquals("3", changed.getString("signstatus"));
        JSONObject stopped = row(out, "hlcm_contractsource", 13);
        assertEquals("2", stopped.getString("contractstatus"));
        assertEquals("2026-11-30 00:00:00", stopped.getString("actualenddate"));
        assertEquals("5", stopped.getString("signstatus"));
    }

    @Test
    public void generateContractReportsABillWithoutStartDate() throws Exception {
        // A single bill of business type "1" with no start date fails the whole call, and nothing
        // is written.
        JSONObject out = run("runs/S5-generate-contract.json", "[[{\"@entity\": \"hlcm_contractapplybase\", \"id\": 399, \"businesstype\": \"1\"}]]");

        assertFalse(out.getJSONObject("returned").getBooleanValue("success"));
        assertTrue(out.getJSONObject("changed").isEmpty());
    }

    // S6
    @Test
    public void abandonSignProcessTerminatesOpenBillsOfThePersonsAndSyncsStartStatus() throws Exception {
        JSONObject out = RunFiles.run("runs/S6-abandon-sign.json");

        JSONArray bills = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase");
        // Open bills 301 and 302 of the listed persons are terminated with handle status "3", and
        // the one hired-person row, 50, gets start status "0" again.
        assertEquals(2, bills.size());
        assertEquals("3", row(out, "hlcm_contractapplybase", 301).getString("handlestatus"));
        assertEquals("3", row(out, "hlcm_contractapplybase", 302).getString("handlestatus"));
        JSONArray hired = out.getJSONObject("changed").getJSONArray("hlcm_hiredperson");
        assertEquals(1, hired.size());
        assertEquals("0", row(out, "hlcm_hiredperson", 50).getString("startstatus"));
    }

    @Test
    public void abandonSignProcessRefusesAnUnknownCauseOrNoPersons() throws Exception {
        // Terminate cause 8 is not in the store, so the call throws before any write. An empty
        // personIds list is refused the same way, with an IllegalArgumentException.
        JSONObject out = run("runs/S6-abandon-sign.json", "[{\"personIds\": [6], \"protocolTypes\": [\"1\"], \"terminateCauseId\": 8}]");
        assertEquals("java.lang.IllegalArgumentException: terminateCauseId is not exist", out.getString("thrown"));
        assertTrue(out.getJSONObject("changed").isEmpty());

        out = run("runs/S6-abandon-sign.json", "[{\"personIds\": [], \"protocolTypes\": [\"1\"], \"terminateCauseId\": 9}]");
        assertEquals("java.lang.IllegalArgumentException: param personIds is null or empty", out.getString("thrown"));
    }

    // S7
    @Test
    public void replaceKeywordGenFileFillsTheTemplatesKeywords() throws Exception {
        JSONObject out = RunFiles.run("runs/S7-keyword-file.json");

        // The generated file's path joins the bill entity and 4011 with a name of person, contract
        // number and template name plus docx, and the stored text lines have the template keywords
        // filled in.
        String path = "/hlcm/hlcm_contractapplybase/4011/attachments/Han Mei-HT-401-Fixed term.docx";
        assertEquals(path, out.getJSONObject("returned").getString("fileId"));
        assertEquals("[\"Labour contract No. HT-401\",\"Employee: Han Mei, from 2026-01-01\"]",
                out.getJSONObject("files").getJSONArray(path).toJSONString());
    }

    @Test
    public void replaceKeywordGenFileGivesNoFileForATemplateWithoutOneAndRefusesABadIndex() throws Exception {
        // Index 0 names a template without a file, so the call gives no file id and creates no
        // file. Index 2 is out of range for two templates and throws.
        JSONObject out = run("runs/S7-keyword-file.json", "[401, 0, true, false]");
        assertNull(out.getJSONObject("returned").getString("fileId"));
        assertNull(out.get("files"));

        out = run("runs/S7-keyword-file.json", "[401, 2, true, false]");
        assertEquals("java.lang.IllegalArgumentException: index must < 2", out.getString("thrown"));
    }
}
