package kd.hr.hlcm.business.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** T6: electronic templates and versions without a sign config take their template type's, then the task stops. */
public class MoveSignTypeToSignConfigTaskTest {

    @Test
    public void electronicTemplatesGetTheirSignConfig() throws Exception {
        JSONObject changed = RunFiles.run("runs/t6-move-sign-type.json").getJSONObject("changed");
        // 12 is paper only, 13 has its config already
        assertEquals(1, changed.getJSONArray("hlcm_contracttemplate").size());
        // Only template 11 changes. Both the template and its version take the sign config 81.
        assertEquals(11, changed.getJSONArray("hlcm_contracttemplate").getJSONObject(0).getIntValue("id"));
        assertEquals(81L, changed.getJSONArray("hlcm_contracttemplate").getJSONObject(0).getLongValue("econtemplate"));
        assertEquals(81L, changed.getJSONArray("hlcm_contracttemplatehis").getJSONObject(0).getLongValue("econtemplate"));
        // The task stops itself after the move.
        assertEquals("0", changed.getJSONArray("sch_schedule").getJSONObject(0).getString("status"));
    }
}
