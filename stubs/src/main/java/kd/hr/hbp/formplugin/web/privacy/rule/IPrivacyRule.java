// Stand-in for the Kingdee Cosmic HR interface kd.hr.hbp.formplugin.web.privacy.rule.IPrivacyRule: an anonymising rule
// that gives the value a private field is replaced with.
package kd.hr.hbp.formplugin.web.privacy.rule;

public interface IPrivacyRule {

    Object getPrivacyRuleResult(String params, Object value);
}
