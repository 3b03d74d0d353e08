// Stand-in for the Kingdee Cosmic class kd.bos.form.control.Toolbar: a toolbar; the host runner fires an item click on the plug-in itself.
package kd.bos.form.control;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    /**
     * The listener is dropped here, unlike the real Toolbar, which keeps it and calls it on an
     * item click.
     */
    public void addItemClickListener(ItemClickListener listener) {
    }
}
