// Stand-in for the Kingdee platform class kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo: the versions to save into a history entity.
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionParamBo {

    private String entityNumber;
    private String operateType;
    private boolean effImmediately;
    private DynamicObject[] hisDyns;

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getOperateType() { return operateType; }
    public void setOperateType(String operateType) { this.operateType = operateType; }
    public boolean isEffImmediately() { return effImmediately; }
    public void setEffImmediately(boolean effImmediately) { this.effImmediately = effImmediately; }
    public DynamicObject[] getHisDyns() { return hisDyns; }
    public void setHisDyns(DynamicObject[] hisDyns) { this.hisDyns = hisDyns; }
}
