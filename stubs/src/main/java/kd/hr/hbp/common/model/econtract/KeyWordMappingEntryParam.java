// Stand-in for the Kingdee platform class kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam: one template variable and the entity field it maps to.
package kd.hr.hbp.common.model.econtract;

public class KeyWordMappingEntryParam {

    private String wordField;
    private String entityName;
    private String entityNumber;
    private String entityField;
    private String entityFieldName;

    public String getWordField() { return wordField; }
    public void setWordField(String wordField) { this.wordField = wordField; }
    public String getEntityName() { return entityName; }
    public void setEntityName(String entityName) { this.entityName = entityName; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getEntityField() { return entityField; }
    public void setEntityField(String entityField) { this.entityField = entityField; }
    public String getEntityFieldName() { return entityFieldName; }
    public void setEntityFieldName(String entityFieldName) { this.entityFieldName = entityFieldName; }
}
