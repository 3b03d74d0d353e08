// Stand-in for the Kingdee platform class kd.hr.hbp.common.model.econtract.CheckVariableResp: the variables found in a template file, well and badly formed.
package kd.hr.hbp.common.model.econtract;

import java.util.ArrayList;
import java.util.List;

public class CheckVariableResp {

    private List<String> successWords = new ArrayList<>();
    private List<String> errorWords = new ArrayList<>();

    public boolean getCheckResult() {
        return errorWords.isEmpty();
    }

    public List<String> getSuccessWords() {
        return successWords;
    }

    public void setSuccessWords(List<String> successWords) {
        this.successWords = successWords;
    }

    public List<String> getErrorWords() {
        return errorWords;
    }

    public void setErrorWords(List<String> errorWords) {
        this.errorWords = errorWords;
    }
}
