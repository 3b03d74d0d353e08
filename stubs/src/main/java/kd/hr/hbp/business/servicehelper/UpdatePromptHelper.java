// Stand-in for the Kingdee platform class kd.hr.hbp.business.servicehelper.UpdatePromptHelper: refreshes the preset prompts by id (recorded as a platform action).
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.service.upgrade.UpgradeResult;
import kd.host.Store;

public class UpdatePromptHelper {

    public static UpgradeResult updatePrompt(List<Long> ids) {
        UpgradeResult result = new UpgradeResult();
        // Always succeeds here; this stub updates no prompt, unlike the platform helper.
        result.setSuccess(true);
        result.setLog("prompts updated: " + ids);
        Store.recordCall("hbp", "UpdatePromptHelper", "updatePrompt", new Object[]{ids}, Boolean.TRUE);
        return result;
    }
}
