package kd.hr.hlcm.opplugin.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * V3: a cancel/relieve bill may not be signed electronically when the old contract was imported or signed on paper.
 */
public class IsInitOrPaperDataValidatorTest {

    private static final String RUN = "runs/V3-init-or-paper.json";

    @Test
    public void electronicCancelOfAnImportedOrPaperContractIsRefused() throws Exception {
        Map<Long, String> errors = ValidatorRuns.errors(RUN);
        // Both bills 11 and 12 are refused. The message is checked on 12 only.
        assertEquals("[11, 12]", errors.keySet().toString());
        assertEquals("仅支持非初始化，且为电子签署的数据电子签署解除协议。当前您可通过纸质签署的方式签订解除协议。", errors.get(12L));
    }

    @Test
    public void otherBillsAreNotChecked() throws Exception {
        // Under another entity the check is skipped entirely.
        assertTrue(ValidatorRuns.errors(RUN, ValidatorRuns.call("entity", "hlcm_contractapply")).isEmpty());
    }
}
