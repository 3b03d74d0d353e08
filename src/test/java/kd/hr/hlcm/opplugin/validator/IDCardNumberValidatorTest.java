package kd.hr.hlcm.opplugin.validator;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/**
 * V2: on a new, renew or change bill a wrong resident ID number is refused; other papers and other bills pass.
 */
public class IDCardNumberValidatorTest {

    @Test
    public void onlyAWrongResidentIdNumberOnANewRenewOrChangeBillIsRefused() throws Exception {
        // Only bill 1 is refused. Other papers and bill types in the run pass.
        Map<Long, String> errors = ValidatorRuns.errors("runs/V2-idcard.json");
        assertEquals("[1]", errors.keySet().toString());
        assertEquals("证件号码格式错误，请修改。", errors.get(1L));
    }
}
