// Stand-in for the Kingdee Cosmic class kd.bos.form.control.Control: a control of a form; what a plug-in does to it is recorded on its view.
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class Control {

    private String key;
    private IFormView view;

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view, String key) {
        this.view = view;
        this.key = key;
    }

    /** Records one property of this control in its view's state. */
    protected void record(String name, Object value) {
        if (view instanceof FormView) {
            ((FormView) view).controlState(key).put(name, value);
        }
    }
}
