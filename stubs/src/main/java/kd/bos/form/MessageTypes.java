// Stand-in for the Kingdee Cosmic enum kd.bos.form.MessageTypes: the kind of a message box.
package kd.bos.form;

public enum MessageTypes {
    Default, Commit, Save, Delete
}
