package kd.hr.hlcm.opplugin.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * V7: an electronic bill takes one template; a new/renew/change contract or employment protocol takes exactly one
 * template of its own category (other protocols and other business types are not checked).
 */
public class MustMainContractValidatorTest {

    @Test
    public void oneTemplateOfTheBillsOwnCategory() throws Exception {
        Map<Long, String> errors = ValidatorRuns.errors("runs/V7-main-contract.json");
        assertEquals("[11, 12, 13]", errors.keySet().toString());
        // Bill 11 is electronic and has other than one template.
        assertEquals("检测到当前签署方式为电子签署，合同模板为必选且只能选择1份。", errors.get(11L));
        // The two template numbers may be reported in either order, hence the pattern.
        assertTrue(errors.get(12L), errors.get(12L).matches("CON-[AB],CON-[AB]均为劳动合同大类的合同模板，请保留1个。"));
        assertEquals("必须包含1个合同大类为用工协议大类的合同模板。", errors.get(13L));
    }
}
