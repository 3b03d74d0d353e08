// Stand-in for the Kingdee Cosmic class kd.bos.form.field.ComboEdit: a combo field's edit control.
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
