// Stand-in for the Kingdee Cosmic class kd.bos.form.events.HyperLinkClickEvent: a hyperlink cell was clicked.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {

    public HyperLinkClickEvent(Object source) {
        super(source);
    }
}
