// Stand-in for the Kingdee Cosmic class kd.bos.form.ConfirmCallBackListener: the callback id a message box answers.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
