/*
 * Checks that a template variable matching more than one field value on bill 11 is refused with a
 * message naming the template and the variable. The same run passes once the attachment rows are
 * removed.
 */
package kd.hr.hlcm.opplugin.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * V6: a template variable that finds more than one value on the bill is refused.
 */
public class MuchValueValidatorTest {

    private static final String RUN = "runs/V6-much-value.json";

    @Test
    public void aVariableWithManyValuesIsRefused() throws Exception {
        Map<Long, String> errors = ValidatorRuns.errors(RUN);
        assertEquals("[11]", errors.keySet().toString());
        assertEquals("检测到合同签署模板“Labour v1”中配置的变量字段：“${template}”无法匹配到唯一的字段值，请联系合同模板管理员重新配置模板字段。",
                errors.get(11L));
    }

    @Test
    public void aTemplateVersionWithoutItsFileIsNotChecked() throws Exception {
        // Removing every bos_attachment row leaves the template version without its file, and then
        // no bill is refused.
        assertTrue(ValidatorRuns.errors(RUN, f -> f.getJSONObject("rows").remove("bos_attachment")).isEmpty());
    }
}
