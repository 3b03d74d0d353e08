// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.coderule.CodeRuleServiceHelper: a code rule exists only
// when the store has a "bos_coderule" row for the entity (fields: bizobject = entity number, prefix, seriallength,
// serialnumber = last number given, ismodifiable, isaddview, isupdaterecover); the organisation is not considered.
// Without a rule there is no number (null) and every test answers false.
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.host.Store;

public final class CodeRuleServiceHelper {

    private static final String RULE_ENTITY = "bos_coderule";

    private CodeRuleServiceHelper() {
    }

    private static DynamicObject rule(String entityNumber) {
        List<DynamicObject> rules = Store.query(RULE_ENTITY, new QFilter("bizobject", "=", entityNumber));
        return rules.isEmpty() ? null : rules.get(0);
    }

    private static String format(DynamicObject rule, long serial) {
        int length = rule.getInt("seriallength") > 0 ? rule.getInt("seriallength") : 5;
        String prefix = rule.getString("prefix") == null ? "" : rule.getString("prefix");
        return prefix + String.format("%0" + length + "d", serial);
    }

    /** The next number, without using it up. */
    public static String readNumber(String entityNumber, DynamicObject data, String orgId) {
        DynamicObject rule = rule(entityNumber);
        return rule == null ? null : format(rule, rule.getLong("serialnumber") + 1);
    }

    /** The next number, used up: the rule's last number is saved. */
    public static synchronized String getNumber(String entityNumber, DynamicObject data, String orgId) {
        DynamicObject rule = rule(entityNumber);
        if (rule == null) {
            return null;
        }
        long serial = rule.getLong("serialnumber") + 1;
        rule.set("serialnumber", serial);
        Store.save(rule);
        return format(rule, serial);
    }

    public static boolean isExist(String entityNumber, DynamicObject data, String orgId) {
        return rule(entityNumber) != null;
    }

    public static boolean isModifiable(String entityNumber, DynamicObject data, String orgId) {
        DynamicObject rule = rule(entityNumber);
        return rule != null && rule.getBoolean("ismodifiable");
    }

    public static boolean isAddView(String entityNumber, DynamicObject data, String orgId) {
        DynamicObject rule = rule(entityNumber);
        return rule != null && rule.getBoolean("isaddview");
    }

    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject data, String orgId) {
        DynamicObject rule = rule(entityNumber);
        return rule == null ? null : new CodeRuleInfo(rule.getBoolean("isupdaterecover"));
    }
}
