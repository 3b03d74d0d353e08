/*
 * Asks the S14 show-form service which window to open before an operation, then runs its callBack
 * afterwards. run edits only the call object of the run file. terminate builds a terminate request
 * on hlcm_activity for the given selected keys and returns the result. The default call is a batch
 * in which one of three bills fails validation, and it is answered with show type "20" and the
 * multi-select confirm form. callBack runs submit on the keys that passed and returns the result
 * form.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.Consumer;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S14: the share centre asks before an action which window to show, then calls back to run it.
 */
public class HLCMShowFormServiceTest {

    private static final String RUN = "runs/S14-show-form.json";

    @Test
    public void aBatchWithAFailingBillGetsTheConfirmWindow() throws Exception {
        JSONObject returned = RunFiles.run(RUN).getJSONObject("returned");

        assertEquals("20", returned.getString("showType"));
        assertEquals("[701,702]", returned.getJSONArray("passValidateKeys").toJSONString());
        JSONObject window = returned.getJSONObject("showParameter");
        assertEquals("hlcm_mulselectconfirm", window.getString("formId"));
        JSONObject params = window.getJSONObject("customParams");
        // Three bills in total: one fails and two pass, matching the two keys listed in
        // passValidateKeys.
        assertEquals(3, params.getIntValue("sumlabel"));
        assertEquals(1, params.getIntValue("incongruentlabel"));
        assertEquals(2, params.getIntValue("coincidentlabel"));
    }

    @Test
    public void terminateTakesOneBillInProcess() throws Exception {
        // Two selected keys give show type "11". A key not in process gives "12" with its message,
        // and a single key in process opens the confirm-terminate form, which passes 701 as
        // terminateIDs for the selected activity 751.
        assertEquals("11", terminate("[751,752]").getString("showType"));
        JSONObject ended = terminate("[752]");
        assertEquals("12", ended.getString("showType"));
        assertEquals("只有处理中的单据才能终止流程。", ended.getString("msg"));
        JSONObject window = terminate("[751]");
        assertEquals("20", window.getString("showType"));
        assertEquals("hlcm_confirmterminate", window.getJSONObject("showParameter").getString("formId"));
        assertEquals("[701]", window.getJSONObject("showParameter").getJSONObject("customParams")
            .getJSONArray("terminateIDs").toJSONString());
    }

    @Test
    public void callBackRunsTheOperationAndShowsTheResult() throws Exception {
        JSONObject out = run(call -> {
            call.put("method", "callBack");
            call.put("args", JSONArray.parseArray("[{\"operateKey\": \"submit\", \"billFormId\": \"hlcm_contractapplybase\","
                + " \"passValidateKeys\": [701, 799]}]"));
        });

        JSONObject window = out.getJSONObject("returned").getJSONObject("showParameter");
        assertEquals("hlcm_result", window.getString("formId"));
        // Of the two passed keys, one submits and one fails, each counted once. Only one bill is
        // written, with bill status "B", and nothing is deleted.
        assertEquals("1", window.getJSONObject("customParams").getString("successperson"));
        assertEquals("1", window.getJSONObject("customParams").getString("failperson"));
        JSONArray bills = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase");
        assertEquals(1, bills.size());
        assertEquals("B", bills.getJSONObject(0).getString("billstatus"));
        assertTrue(out.getJSONObject("deleted").isEmpty());
    }

    private static JSONObject terminate(String keys) throws Exception {
        return run(call -> call.put("args", JSONArray.parseArray("[{\"operateKey\": \"terminate\", \"billFormId\": \"hlcm_activity\","
            + " \"selectedKeys\": " + keys + "}]"))).getJSONObject("returned");
    }

    private static JSONObject run(Consumer<JSONObject> change) throws Exception {
        return RunFiles.run(RUN, run -> change.accept(run.getJSONObject("call")));
    }
}
