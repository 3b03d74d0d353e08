/*
 * Runs the field sync task, which copies a person's current employment file and organisation ids
 * onto open sign bills picked by employee number or by create-date range, and checks that it
 * refuses when both params are empty.
 */
package kd.hr.hlcm.business.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** T5: the person's current fields onto the open sign bills the params pick. */
public class HLCMSyncFieldTaskTest {

    @Test
    public void billsPickedByNumberOrCreateDateGetThePersonsFields() throws Exception {
        JSONArray bills = RunFiles.run("runs/t5-sync-field.json").getJSONObject("changed").getJSONArray("hlcm_contractapplybase");
        // 23 matches neither param; 24 is archived
        assertEquals(2, bills.size());
        JSONObject byNumber = bills.getJSONObject(0);
        // Bill 21 is the one picked by number; its file, current department and department history
        // come from the person.
        assertEquals(21, byNumber.getIntValue("id"));
        assertEquals(81L, byNumber.getLongValue("ermanfile"));
        assertEquals(102L, byNumber.getLongValue("curdept"));
        assertEquals(202L, byNumber.getLongValue("departmenthis"));
        // Bill 22 is the one picked by create date.
        assertEquals(22, bills.getJSONObject(1).getIntValue("id"));
        assertEquals(107L, bills.getJSONObject(1).getLongValue("ermanorg"));
    }

    @Test
    public void refusesWithoutNumbersOrDateRange() throws Exception {
        // The whole thrown text is compared, exception class and double space included, so
        // rewording the message breaks this test.
        assertEquals("kd.bos.exception.KDBizException: empnumber and createtime_range  must not all empty",
                RunFiles.run("runs/t5-sync-field-no-params.json").getString("thrown"));
    }
}
