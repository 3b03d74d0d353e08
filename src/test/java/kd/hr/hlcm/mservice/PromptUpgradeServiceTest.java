/*
 * Runs the prompt upgrade file and checks that it reports success and that its first recorded
 * outside call is updatePrompt, given the ids of three prompts.
 */
package kd.hr.hlcm.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * U2: the upgrade refreshes the app's three preset prompts.
 */
public class PromptUpgradeServiceTest {

    @Test
    public void theThreePresetPromptsAreUpdated() throws Exception {
        JSONObject out = RunFiles.run("runs/U2-prompt-upgrade.json");

        assertTrue(out.getJSONObject("returned").getBooleanValue("success"));
        JSONObject call = out.getJSONArray("calls").getJSONObject(0);
        assertEquals("updatePrompt", call.getString("method"));
        // The outer brackets are the args array, so the three ids arrive as one list argument.
        assertEquals("[[1386961391298162688,1472483105397897216,1391285168681007104]]", call.getJSONArray("args").toJSONString());
    }
}
