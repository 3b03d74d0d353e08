/*
 * Checks that a cancel/relieve bill's templates must include the bill's sign way. Bill 11 is
 * refused as electronic and bill 12 as paper, each message naming its own way. The same file run
 * against another entity must give no error.
 */
package kd.hr.hlcm.opplugin.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * V5: the templates of a cancel/relieve bill must offer the bill's sign way (electronic or paper).
 */
public class MatchSignWayValidatorTest {

    private static final String RUN = "runs/V5-match-signway.json";

    @Test
    public void templatesMustOfferTheBillsSignWay() throws Exception {
        Map<Long, String> errors = ValidatorRuns.errors(RUN);
        assertEquals("[11, 12]", errors.keySet().toString());
        assertEquals("检测到当前合同的签署方式为电子签署，合同签署模板必须选择签署方式包含电子签署的模板，请修改。", errors.get(11L));
        assertEquals("检测到当前合同的签署方式为纸质签署，合同签署模板必须选择签署方式包含纸质签署的模板，请修改。", errors.get(12L));
    }

    @Test
    public void otherBillsAreNotChecked() throws Exception {
        // Only the entity changes; the bills stay the same, and none is refused.
        assertTrue(ValidatorRuns.errors(RUN, ValidatorRuns.call("entity", "hlcm_contractapply")).isEmpty());
    }
}
