// Stand-in for the Kingdee Cosmic class kd.bos.form.CloseCallBack: which plug-in hears a child form close, and the action id.
package kd.bos.form;

public class CloseCallBack {

    private final String controllerClassName;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.controllerClassName = plugin == null ? null : plugin.getClass().getName();
        this.actionId = actionId;
    }

    public String getControllerClassName() {
        return controllerClassName;
    }

    public String getActionId() {
        return actionId;
    }
}
