/*
 * Runs the initial-import delete validator through ValidatorRuns, which maps each refused bill id
 * to its message in the order the errors came out. The default run deletes every bill in the file
 * and expects bills 1 to 4 refused, each for its own reason. The other tests narrow the call's
 * bill list or switch the entity. A refusal can therefore depend on which bills are deleted in the
 * same call.
 */
package kd.hr.hlcm.opplugin.validator;

import static kd.hr.hlcm.opplugin.validator.ValidatorRuns.call;
import static kd.hr.hlcm.opplugin.validator.ValidatorRuns.errors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * V1: only initial-import rows, fully imported and used by no sign application or later contract, may be deleted.
 */
public class ContractInitDeleteValidatorTest {

    private static final String RUN = "runs/V1-init-delete.json";

    @Test
    public void onlyUnusedFinishedInitRowsMayBeDeleted() throws Exception {
        Map<Long, String> errors = errors(RUN);
        // The keys come from a LinkedHashMap, so this also fixes the order of the errors.
        assertEquals("[1, 2, 3, 4]", errors.keySet().toString());
        assertEquals("只可删除初始化引入的数据。", errors.get(1L));
        assertEquals("只可删除初始化完成的数据。", errors.get(2L));
        assertEquals("检测到Wang的劳动合同HT-3已在续签申请单QD-20中发生业务，不允许删除。", errors.get(3L));
        assertEquals("检测到该合同是劳动合同HT-5的原合同，不允许删除。", errors.get(4L));
    }

    @Test
    public void anOldContractGoesWithTheContractThatFollowedIt() throws Exception {
        // Deleting 4 together with 5, the contract whose original it is, leaves no refusal.
        assertTrue(errors(RUN, call("bills", new int[]{4, 5})).isEmpty());
    }

    @Test
    public void anEmploymentProtocolIsRefusedOnlyWhenASignApplicationUsedIt() throws Exception {
        // Switches the call to the employment-protocol entity, deletes only bills 3 and 4, and
        // maps that entity to hlcm_contract under "aliases".
        Map<Long, String> errors = errors(RUN, call("entity", "hlcm_contractfileemp").andThen(call("bills", new int[]{3, 4}))
                .andThen(f -> f.put("aliases", new JSONObject().fluentPut("hlcm_contractfileemp", "hlcm_contract"))));
        // Bill 4, refused as a labour contract's original, passes as a protocol.
        assertEquals("[3]", errors.keySet().toString());
        // the message's own format (%3s) pads the two-letter business type
        assertEquals("检测到Wang的用工协议HT-3已在 续签申请单QD-20中发生业务，不允许删除。", errors.get(3L));
    }
}
