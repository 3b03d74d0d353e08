/*
 * Calls the S11 init-file service and checks two paths. One is a paged query over initialised
 * paper contracts that still lack a file; the other replaces the paper file for a contract number.
 * The unchanged run asks for the first page, and the edited run asks for a page past the end,
 * which comes back as code "202" with no rows. updateFileById is checked through the attachment it
 * deletes and the new attachments it writes for each contract version that shares HT-001.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S11: pages of initialised paper contracts that still lack their file, and a file attached by contract number.
 */
public class HLCMInitFileServiceTest {

    private static final String RUN = "runs/S11-init-file.json";

    @Test
    public void pagesWalkOnlyTheInitialisedContractsWithoutAFile() throws Exception {
        JSONObject returned = RunFiles.run(RUN).getJSONObject("returned");

        assertEquals("200", returned.getString("code"));
        JSONObject page = returned.getJSONObject("data");
        // 11 and 12 have files, 14 is not from an init batch: the first page of two holds 13 alone
        assertEquals(1, page.getIntValue("count"));
        assertEquals(1, page.getIntValue("totalPage"));
        assertEquals(1, page.getJSONArray("data").size());
        assertEquals(13L, page.getJSONArray("data").getJSONObject(0).getLongValue("id"));

        // Both arguments become 2. With one matching contract there is no second page, and that is
        // answered by code "202" and an empty data list instead of an error.
        returned = RunFiles.run(RUN, run -> run.getJSONObject("call").put("args", new JSONArray().fluentAdd(2).fluentAdd(2)))
            .getJSONObject("returned");
        assertEquals("202", returned.getString("code"));
        assertTrue(returned.getJSONObject("data").getJSONArray("data").isEmpty());
    }

    @Test
    public void updateFileByIdReplacesThePaperFileOfEveryVersionOfTheNumber() throws Exception {
        JSONObject out = RunFiles.run(RUN, run -> {
            JSONObject call = run.getJSONObject("call");
            call.put("method", "updateFileById");
            call.put("args", JSONArray.parseArray(
                "[{\"protocolType\": \"1\", \"number\": \"HT-001\", \"url\": \"/new.pdf\", \"fileName\": \"new.pdf\"}]"));
        });

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        // The single old attachment, 52, is deleted. Each version carrying HT-001, here contracts
        // 11 and 15 in that order, gets its own new row pointing at the uploaded file.
        assertEquals("[\"52\"]", out.getJSONObject("deleted").getJSONArray("bos_attachment").toJSONString());
        JSONArray files = out.getJSONObject("changed").getJSONArray("bos_attachment");
        assertEquals(2, files.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "11" : "15", files.getJSONObject(i).getString("finterid"));
            assertEquals("/new.pdf", files.getJSONObject(i).getString("ffileid"));
            assertEquals("hlcm_contract", files.getJSONObject(i).getString("fbilltype"));
        }
    }
}
