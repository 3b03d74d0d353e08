package kd.hr.hlcm.business.task;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.host.HostRunner;

/**
 * T1: the README's example run through the host runner, as the scheduler starts the task.
 */
public class ContractStatusTaskTest {

    @Test
    public void pendingContractTakesEffectAndEndedOneIsInvalidated() throws Exception {
        String run = new String(Files.readAllBytes(Paths.get("examples/contract-status-task.json")), StandardCharsets.UTF_8);
        JSONObject out = (JSONObject) JSON.toJSON(HostRunner.run(run));

        List<Object> contracts = out.getJSONObject("changed").getJSONArray("hlcm_contractsource");
        assertEquals(2, contracts.size());
        assertEquals("1", ((Map<?, ?>) contracts.get(0)).get("contractstatus"));
        assertEquals("2", ((Map<?, ?>) contracts.get(1)).get("contractstatus"));
        assertEquals(70L, ((Number) out.getJSONArray("after").getJSONArray(0).getJSONObject(0).get("ftexthisid")).longValue());
        assertEquals(55L, ((Number) out.getJSONArray("after").getJSONArray(1).getJSONObject(0).get("ftexthisid")).longValue());
    }
}
