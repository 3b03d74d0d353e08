// Part of the stand-in host (not a platform class): the brm app's IBRMRuleService. The rule engine itself is not
// rebuilt: the policies of a scene are the store's "brm_policy" rows (scene, bunumber or none, and "defaultresults"
// as JSON text), and each answers with its default results, in the rows' order: an object under an entity number is
// that entity's result object (as a run file's row), an array of ids the stored rows.
package kd.host.apps.brm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.host.HostRunner;
import kd.host.Store;

public class BRMRuleService {

    public Map<String, Object> callRuleEngine(Map<String, Object> request) {
        List<Map<String, Object>> policyResults = new ArrayList<>();
        QFilter scene = new QFilter("scene", "=", request.get("sceneNumber"));
        QFilter unit = new QFilter("bunumber", "=", request.get("buNumber")).or(QFilter.isNull("bunumber"));
        for (DynamicObject policy : Store.query("brm_policy", scene, unit)) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("policyNumber", policy.getString("number"));
            Map<String, Object> defaults = new LinkedHashMap<>();
            JSON.parseObject(policy.getString("defaultresults")).forEach((entity, value) -> defaults.put(entity,
                    value instanceof JSONArray ? ((JSONArray) value).stream().map(id -> Store.get(entity, id))
                            .toArray(DynamicObject[]::new) : HostRunner.toObject(entity, (JSONObject) value)));
            result.put("defaultResults", defaults);
            policyResults.add(result);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("responseCode", "200");
        result.put("sceneNumber", request.get("sceneNumber"));
        result.put("policyResults", policyResults);
        return result;
    }
}
