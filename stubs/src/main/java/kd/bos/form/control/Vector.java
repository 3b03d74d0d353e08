// Stand-in for the Kingdee Cosmic class kd.bos.form.control.Vector: a clickable icon; the host runner fires a click on the plug-in itself.
package kd.bos.form.control;

import kd.bos.form.control.events.ClickListener;

public class Vector extends Control {

    /**
     * The listener is dropped here, unlike the real Vector, which keeps it and calls it on a
     * click.
     */
    public void addClickListener(ClickListener listener) {
    }
}
