// Stand-in for the Kingdee Cosmic class kd.bos.form.field.DateEdit: a date field's edit control.
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
}
