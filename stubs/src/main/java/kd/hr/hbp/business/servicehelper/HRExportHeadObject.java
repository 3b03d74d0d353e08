// Stand-in for the Kingdee platform class kd.hr.hbp.business.servicehelper.HRExportHeadObject: one column (field key and caption) of an exported sheet.
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {

    private final String fieldKey;
    private final String fieldName;

    public HRExportHeadObject(String fieldKey, String fieldName) {
        this.fieldKey = fieldKey;
        this.fieldName = fieldName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }
}
