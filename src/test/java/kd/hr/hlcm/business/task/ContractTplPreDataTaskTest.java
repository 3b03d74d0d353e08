/*
 * Runs the template preset task twice. On a clean run it writes the template with its number, a
 * use-range row read back with org 100000, a docx attachment, and a keyword mapping whose 17
 * entries replace the stale ones, then sets its own schedule status to 0. When the run file
 * already holds that template number, only the schedule is changed.
 */
package kd.hr.hlcm.business.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** T4: the preset template, its use range, default file and keyword mapping; then the task disables itself. */
public class ContractTplPreDataTaskTest {

    @Test
    public void presetTemplateFileAndKeywordMappingAreWritten() throws Exception {
        JSONObject out = RunFiles.run("runs/t4-contract-tpl-predata.json");
        JSONObject changed = out.getJSONObject("changed");
        assertEquals("EG21991231_S", changed.getJSONArray("hlcm_contracttemplate").getJSONObject(0).getString("number"));
        // fuseorgid is read from the first read-back query, not from the changed rows.
        assertEquals(100000L, out.getJSONArray("after").getJSONArray(0).getJSONObject(0).getLongValue("fuseorgid"));
        assertEquals("docx", changed.getJSONArray("bos_attachment").getJSONObject(0).getString("fextname"));
        JSONObject mapping = changed.getJSONArray("hrcs_keywordmapping").getJSONObject(0);
        assertEquals(17, mapping.getJSONArray("entryentity").size()); // the stale mapping was replaced
        // Entry 5 maps the employee-name placeholder, so this index depends on the order of the
        // entries.
        assertEquals("${员工姓名}", mapping.getJSONArray("entryentity").getJSONObject(5).getString("wordfield"));
        // Status 0 on the schedule row is how the task disables itself, and both tests expect it.
        assertEquals("0", changed.getJSONArray("sch_schedule").getJSONObject(0).getString("status"));
    }

    @Test
    public void aTemplateAlreadyNumberedSoOnlyDisablesTheTask() throws Exception {
        JSONObject changed = RunFiles.run("runs/t4-contract-tpl-predata-taken.json").getJSONObject("changed");
        // The expected value is null rather than empty: the entity is absent from changed when
        // nothing was written to it.
        assertNull(changed.get("hlcm_contracttemplate"));
        assertNull(changed.get("hrcs_keywordmapping"));
        assertEquals("0", changed.getJSONArray("sch_schedule").getJSONObject(0).getString("status"));
    }
}
