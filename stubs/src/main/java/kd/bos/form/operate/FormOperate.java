// Stand-in for the Kingdee Cosmic class kd.bos.form.operate.FormOperate: an operation a form runs (its key and entity).
package kd.bos.form.operate;

public class FormOperate {

    private final String operateKey;
    private final String entityId;

    public FormOperate(String operateKey, String entityId) {
        this.operateKey = operateKey;
        this.entityId = entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getEntityId() {
        return entityId;
    }
}
