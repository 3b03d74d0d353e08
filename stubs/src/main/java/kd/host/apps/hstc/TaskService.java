// Part of the stand-in host (not a platform class): the shared-service centre's (ssc, hstc) ITaskService; its actions
// are recorded by HRMServiceHelper and answered from their arguments.
package kd.host.apps.hstc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaskService {

    /** Terminates or deletes the centre's tasks of the bills: answers which bills it handled. */
    public Map<String, Object> terminateOrDeleteTask(String formId, Map<Long, Map<String, Long>> bills,
            Map<String, Object> params) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        result.put("formId", formId);
        result.put("billIds", new ArrayList<>(bills.keySet()));
        return result;
    }
}
