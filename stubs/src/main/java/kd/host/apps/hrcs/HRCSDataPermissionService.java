// Part of the stand-in host (not a platform class): the hrcs app's IHRCSDataPermissionService. Data rules are store
// rows (hrcs_datarule: user, entitynumber, propkey, permitem, field, cp, value; an empty user, propkey or permitem
// matches any); a user with no rule sees all data (null filter).
package kd.host.apps.hrcs;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.host.Store;

public class HRCSDataPermissionService {

    public QFilter getDataRule(Long userId, String appId, String entity, String permItem, Map<String, Object> custom) {
        return rule(userId, entity, null, permItem);
    }

    /** The rule on the base data a property of the entity refers to. */
    public QFilter getDataRuleForBdProp(Long userId, String appId, String entity, String propKey, String permItem,
            Map<String, Object> custom) {
        return rule(userId, entity, propKey, permItem);
    }

    /** For each row the filters select: whether the user's rule lets it through. */
    public Map<Object, Boolean> matchDataRule(Long userId, String appId, String entity, String permItem,
            QFilter[] filters, Map<String, Object> custom) {
        QFilter rule = rule(userId, entity, null, permItem);
        Map<Object, Boolean> result = new LinkedHashMap<>();
        Store.query(entity, filters).forEach(row -> result.put(row.getPkValue(), rule == null || rule.test(row)));
        return result;
    }

    private static QFilter rule(Long userId, String entity, String propKey, String permItem) {
        QFilter result = null;
        QFilter anyUser = new QFilter("user.id", "=", userId).or(QFilter.isNull("user.id"));
        QFilter prop = propKey == null ? QFilter.isNull("propkey") : new QFilter("propkey", "=", propKey);
        QFilter item = new QFilter("permitem", "=", permItem).or(QFilter.isNull("permitem"));
        for (DynamicObject row : Store.query("hrcs_datarule", new QFilter("entitynumber", "=", entity), anyUser, prop,
                item)) {
            QFilter one = new QFilter(row.getString("field"), row.getString("cp"), row.get("value"));
            result = result == null ? one : result.and(one);
        }
        return result;
    }
}
