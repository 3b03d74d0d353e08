// Stand-in for the Kingdee Cosmic enum kd.bos.form.MessageBoxResult: the button a user answered a message box with.
package kd.bos.form;

public enum MessageBoxResult {
    None, Yes, No, Cancel
}
