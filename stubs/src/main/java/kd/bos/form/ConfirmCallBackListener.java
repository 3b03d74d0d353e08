// Stand-in for the Kingdee Cosmic class kd.bos.form.ConfirmCallBackListener: the callback id and plug-in a message box answers.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;
    private final String className;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.className = plugin == null ? null : plugin.getClass().getName();
    }

    public String getCallBackId() {
        return callBackId;
    }

    public String getClassName() {
        return className;
    }
}
