// Stand-in for the Kingdee platform class kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo: a history entity and some of its business objects.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.ArrayList;
import java.util.List;

public class HisBaseBo {

    private String entityNumber;
    private List<Long> boIdList = new ArrayList<>();

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public List<Long> getBoIdList() { return boIdList; }
    public void setBoIdList(List<Long> boIdList) { this.boIdList = boIdList; }
}
