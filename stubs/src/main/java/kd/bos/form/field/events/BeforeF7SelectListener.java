// Stand-in for the Kingdee Cosmic interface kd.bos.form.field.events.BeforeF7SelectListener: hears a base-data field's F7 before it opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
