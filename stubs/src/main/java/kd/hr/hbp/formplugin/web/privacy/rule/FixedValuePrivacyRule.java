// Stand-in for a Kingdee Cosmic HR privacy rule class (an IPrivacyRule that an anonymous rule's handleclass names):
// the plainest one, a fixed value: the rule's params text is what every private field is replaced with.
package kd.hr.hbp.formplugin.web.privacy.rule;

public class FixedValuePrivacyRule implements IPrivacyRule {

    @Override
    public Object getPrivacyRuleResult(String params, Object value) {
        return params;
    }
}
