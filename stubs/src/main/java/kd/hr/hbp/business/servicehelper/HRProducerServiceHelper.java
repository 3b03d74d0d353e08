// Stand-in for the Kingdee platform class kd.hr.hbp.business.servicehelper.HRProducerServiceHelper: publishes an HR collaboration message (recorded as a call).
package kd.hr.hbp.business.servicehelper;

import java.util.Map;

import kd.host.Store;

public class HRProducerServiceHelper {

    public static void publishAction(Map<String, Object> messageParams) {
        // Only records the call; this stub publishes no message, unlike the platform helper.
        Store.recordCall("hbp", "HRProducerServiceHelper", "publishAction", new Object[]{messageParams}, null);
    }
}
