// Stand-in for the Kingdee Cosmic class kd.bos.form.control.Label: a label whose text is recorded.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        record("text", text);
    }
}
