// Stand-in for the Kingdee platform class kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData: the versions a save wrote.
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class VersionChangeRespData {

    private final long eventId;
    private final String entityNumber;
    private final DynamicObject[] newDynamicObjects;

    public VersionChangeRespData(long eventId, String entityNumber, DynamicObject[] newDynamicObjects) {
        this.eventId = eventId;
        this.entityNumber = entityNumber;
        this.newDynamicObjects = newDynamicObjects;
    }

    public long getEventId() { return eventId; }
    public String getEntityNumber() { return entityNumber; }
    public DynamicObject[] getNewDynamicObjects() { return newDynamicObjects; }
}
