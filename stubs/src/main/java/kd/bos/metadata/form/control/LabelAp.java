// Stand-in for the Kingdee Cosmic class kd.bos.metadata.form.control.LabelAp: the metadata of a label built at run time.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    public LabelAp() {
        super("label");
    }
}
