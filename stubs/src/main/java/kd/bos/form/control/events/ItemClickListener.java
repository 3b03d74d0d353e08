// Stand-in for the Kingdee Cosmic interface kd.bos.form.control.events.ItemClickListener: hears a toolbar item's click.
package kd.bos.form.control.events;

public interface ItemClickListener {

    void itemClick(ItemClickEvent evt);
}
