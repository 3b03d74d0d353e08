/*
 * Runs the Kingdee Cloud sign validator's file and expects only bill 11 to be refused, with the
 * paper-signing message. A second run adds old contract 7 without entry rows and cancel bill 14
 * pointing at it, and bill 14 must pass. For another entity, the run must print no error and make
 * no outside call.
 */
package kd.hr.hlcm.opplugin.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * V4: an electronic cancel is refused when the old contract's file was signed through Kingdee Cloud (云之家).
 */
public class IsKDCloudSignValidatorTest {

    private static final String RUN = "runs/V4-kdcloud-sign.json";

    @Test
    public void electronicCancelOfAKDCloudSignedContractIsRefused() throws Exception {
        Map<Long, String> errors = ValidatorRuns.errors(RUN);
        assertEquals("[11]", errors.keySet().toString());
        assertEquals("原文件电子签署版本较低，暂不支持线上解除合同。当前您可通过纸质签署的方式签订解除协议。", errors.get(11L));

        // an old contract without entry rows has no file to check
        errors = ValidatorRuns.errors(RUN, run -> {
            // Contract 7 has only an id, so it has no entry rows and no file.
            run.getJSONObject("rows").getJSONArray("hlcm_contract").add(JSON.parseObject("{'id': 7}"));
            // Bill 14 signs electronically ("1", the same value the file's refused bill is checked
            // against) and names contract 7 as its old contract.
            run.getJSONObject("rows").getJSONArray("hlcm_contractapplycancel").add(
                    JSON.parseObject("{'id': 14, 'signway': '1', 'oldcontract': {'@entity': 'hlcm_contract', 'id': 7}}"));
            // Adding 14 to the call's bills makes the validator check it.
            run.getJSONObject("call").getJSONArray("bills").add(14);
        });
        // Only 11 is refused, so 14 passes.
        assertEquals("[11]", errors.keySet().toString());
    }

    @Test
    public void otherBillsAreNotChecked() throws Exception {
        JSONObject out = RunFiles.run(RUN, ValidatorRuns.call("entity", "hlcm_contractapply"));
        assertTrue(out.getJSONArray("errors").isEmpty());
        // "calls" lists the outside calls the run recorded; it must be empty.
        assertTrue("e-signature not asked", out.getJSONArray("calls").isEmpty());
    }
}
