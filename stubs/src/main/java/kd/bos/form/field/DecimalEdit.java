// Stand-in for the Kingdee Cosmic class kd.bos.form.field.DecimalEdit: a decimal field's edit control.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
