/*
 * Upgrade hook that, after upgrade SQL runs, passes three fixed ids to
 * UpdatePromptHelper.updatePrompt and returns its result; ver, iteration, dbKey and sqlFileName
 * are ignored.
 */
package kd.hr.hlcm.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.business.servicehelper.UpdatePromptHelper;

public class PromptUpgradeService implements IUpgradeService {

    /**
     * The same three constant ids are sent on every run.
     */
    private static final long ID_ONE = 1386961391298162688L;
    private static final long ID_TWO = 1472483105397897216L;
    private static final long ID_THREE = 1391285168681007104L;



    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        List<Long> ids = new ArrayList<>(4);
        ids.add(ID_ONE);
        ids.add(ID_TWO);
        ids.add(ID_THREE);
        return UpdatePromptHelper.updatePrompt(ids);
    }
}
