// Stand-in for the Kingdee platform's input of an init-data run (AbstractInitDomainDataService.getInitInParam()): the entity, the task and the imported rows.
package kd.hr.hbp.business.init;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class InitInParam {

    private final String entityNumber;
    private final long execTaskId;
    /** import row id -> the business row it holds */
    private final Map<Long, DynamicObject> data;

    public InitInParam(String entityNumber, long execTaskId, Map<Long, DynamicObject> data) {
        this.entityNumber = entityNumber;
        this.execTaskId = execTaskId;
        this.data = new LinkedHashMap<>(data);
    }

    public String getEntityNumber() { return entityNumber; }
    public long getExecTaskId() { return execTaskId; }
    public Map<Long, DynamicObject> getData() { return data; }
}
