package kd.hr.hlcm.business.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/**
 * S17 (repair): sign bills, contracts and hired persons are linked again to the employment file and employee.
 */
public class RepairErmanAndEmployeeServiceTest {

    @Test
    public void rowsAreLinkedToTheirEmploymentFileAndItsOrgs() throws Exception {
        JSONObject changed = RunFiles.run("runs/S17-repair-erman.json").getJSONObject("changed");

        JSONArray bills = changed.getJSONArray("hlcm_contractapplybase");
        // the primary file in effect on the bill's date
        assertEquals(201L, bills.getJSONObject(0).getLongValue("ermanfile_id"));
        assertEquals(31L, bills.getJSONObject(0).getLongValue("employee_id"));
        assertEquals(110L, bills.getJSONObject(0).getLongValue("curcompany"));
        // a person without an employment file is left without one
        assertNull(bills.getJSONObject(1).get("ermanfile_id"));
        // contracts and hired persons take the employee's newest file
        JSONObject contract = changed.getJSONArray("hlcm_contractsource").getJSONObject(0);
        // Contracts and hired persons take the employee's newest file, 202, and its organisation.
        assertEquals(202L, contract.getLongValue("ermanfile_id"));
        assertEquals(101L, contract.getLongValue("ermanorg"));
        JSONObject hired = changed.getJSONArray("hlcm_hiredperson").getJSONObject(0);
        assertEquals(202L, hired.getJSONObject("ermanfile").getLongValue("id"));
        assertEquals(101L, hired.getLongValue("ermanorg"));
    }

    @Test
    public void aBillDatedOnTheFilesFirstDayIsLinkedToIt() throws Exception {
        // A create date on the file's first day still links the bill, so the start date counts as
        // in effect.
        JSONObject changed = RunFiles.run("runs/S17-repair-erman.json", run -> run.getJSONObject("rows")
                .getJSONArray("hlcm_contractapplybase").getJSONObject(0).put("createtime", "2020-01-01")).getJSONObject("changed");
        assertEquals(201L, changed.getJSONArray("hlcm_contractapplybase").getJSONObject(0).getLongValue("ermanfile_id"));
    }
}
