// Part of the stand-in host (not a platform class): the hrcs app's IHRCSMsgService; marking a message consumed is an
// action of the message centre, recorded by HRMServiceHelper.
package kd.host.apps.hrcs;

import java.util.Map;

public class HRCSMsgService {

    /** Marks the message (msgCenterId, msgSubNo) with the handle status given. */
    public void updateConsumeMsgInfo(Map<String, Object> param) {
    }
}
