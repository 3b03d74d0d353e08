// Stand-in for the Kingdee platform class kd.hr.hbp.business.domain.model.newhismodel.task.HisSynDataStatusServicerHelper: brings versions' data status up to today.
package kd.hr.hbp.business.domain.model.newhismodel.task;

import java.util.List;

import kd.host.Store;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.common.api.HrApiResponse;

public class HisSynDataStatusServicerHelper {

    /** Syncs every history entity of the apps (entities "app_..." with rows in the store that carry a boid). */
    public static void synBaseData(List<String> appIds) {
        for (String table : Store.tables()) {
            for (String appId : appIds) {
                if (table.startsWith(appId + "_")) {
                    HisModelController.getInstance().syncStatus(table, null);
                }
            }
        }
    }

    public static HrApiResponse<HisSyncStatusResponseBo> synByBo(HisSyncStatusParamBo param) {
        if (param == null || param.getEntityNumber() == null) {
            return HrApiResponse.fail("entityNumber is required");
        }
        return HrApiResponse.success(new HisSyncStatusResponseBo(
                HisModelController.getInstance().syncStatus(param.getEntityNumber(), param.getBoIdList())));
    }
}
