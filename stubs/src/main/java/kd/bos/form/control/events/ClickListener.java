// Stand-in for the Kingdee Cosmic interface kd.bos.form.control.events.ClickListener: hears a control's click.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    void click(EventObject evt);
}
