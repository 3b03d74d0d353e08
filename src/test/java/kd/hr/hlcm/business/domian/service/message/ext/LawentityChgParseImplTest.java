/*
 * Runs the law-entity change message and checks the returned expression. A changed description
 * gives its caption followed by the change text, while an unchanged description or a law entity
 * without entryentity versions gives an empty string.
 */
package kd.hr.hlcm.business.domian.service.message.ext;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * M3: the workflow's expression for a law-entity change message, computed from the law entity and its latest version.
 */
public class LawentityChgParseImplTest {

    private static final String RUN = "runs/M3-lawentity-chg.json";

    @Test
    public void changedFieldsAgainstLatestVersionNamedByCaption() throws Exception {
        assertEquals("描述发生变更", RunFiles.run(RUN).getString("returned"));
    }

    @Test
    public void noChangeOrNoHistoryGivesEmptyText() throws Exception {
        // Setting the description to "old text" is expected to leave no field changed against the
        // latest version.
        JSONObject same = RunFiles.run(RUN, run -> run.getJSONObject("rows").getJSONArray("hbss_lawentity")
                .getJSONObject(0).put("description", "old text"));
        assertEquals("", same.getString("returned"));

        // Without entryentity there is no version to compare against, so nothing is reported.
        JSONObject noHistory = RunFiles.run(RUN, run -> run.getJSONObject("rows").getJSONArray("hbss_lawentity")
                .getJSONObject(0).remove("entryentity"));
        assertEquals("", noHistory.getString("returned"));
    }
}
