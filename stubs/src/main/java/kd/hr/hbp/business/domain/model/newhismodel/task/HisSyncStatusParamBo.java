// Stand-in for the Kingdee platform class kd.hr.hbp.business.domain.model.newhismodel.task.HisSyncStatusParamBo: which history entity (and business objects) to sync.
package kd.hr.hbp.business.domain.model.newhismodel.task;

import java.util.List;

public class HisSyncStatusParamBo {

    private String entityNumber;
    /** null or empty: every business object of the entity */
    private List<Long> boIdList;

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public List<Long> getBoIdList() { return boIdList; }
    public void setBoIdList(List<Long> boIdList) { this.boIdList = boIdList; }
}
