// Stand-in for the Kingdee Cosmic class kd.bos.form.events.PreOpenFormEventArgs: a form is about to open; a plug-in may change its parameter or cancel.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {

    private boolean cancel;

    public PreOpenFormEventArgs(FormShowParameter formShowParameter) {
        super(formShowParameter);
    }

    public FormShowParameter getFormShowParameter() {
        return (FormShowParameter) getSource();
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
