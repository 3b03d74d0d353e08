// Part of the stand-in host (not a platform class): the brm app's IBRMRuleService. The stand-in host has no rule
// engine policies, so every scene answers 200 with no policy results.
package kd.host.apps.brm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BRMRuleService {

    public Map<String, Object> callRuleEngine(Map<String, Object> request) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("responseCode", "200");
        result.put("sceneNumber", request.get("sceneNumber"));
        result.put("policyResults", new ArrayList<>());
        return result;
    }
}
