// Stand-in for the Kingdee Cosmic class kd.bos.form.CloseCallBack: the action id a child form's close calls back with.
package kd.bos.form;

public class CloseCallBack {

    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
