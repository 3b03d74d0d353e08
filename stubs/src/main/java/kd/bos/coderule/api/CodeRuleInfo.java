// Stand-in for the Kingdee Cosmic class kd.bos.coderule.api.CodeRuleInfo: the settings of one code rule.
package kd.bos.coderule.api;

public class CodeRuleInfo {

    private final boolean updateRecover;

    public CodeRuleInfo(boolean updateRecover) {
        this.updateRecover = updateRecover;
    }

    public boolean isUpdateRecover() {
        return updateRecover;
    }
}
