// Stand-in for the Kingdee Cosmic class kd.bos.entity.list.column.AbstractColumnDesc: a list column, by its field key.
package kd.bos.entity.list.column;

public abstract class AbstractColumnDesc {

    private final String fieldKey;

    protected AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
