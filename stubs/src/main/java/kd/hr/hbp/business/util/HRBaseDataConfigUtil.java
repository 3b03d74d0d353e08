// Stand-in for the Kingdee platform class kd.hr.hbp.business.util.HRBaseDataConfigUtil: reads the HR base-data config (store entity hbp_basedataconfig).
package kd.hr.hbp.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.host.Store;

public class HRBaseDataConfigUtil {

    /** Whether the HR shared-service centre is switched on; off when no config row says so. */
    public static boolean getOpenhrssc() {
        for (DynamicObject config : Store.rows("hbp_basedataconfig")) {
            if (config.getBoolean("openhrssc")) {
                return true;
            }
        }
        return false;
    }
}
