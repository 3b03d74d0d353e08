// Stand-in for the Kingdee platform class kd.hr.hbp.business.init.AbstractInitDomainDataService: base of the HR init-data services (validate, then save, imported rows).
package kd.hr.hbp.business.init;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.host.Store;

public abstract class AbstractInitDomainDataService {

    private InitInParam initInParam;
    private final InitOutParam initOutParam = new InitOutParam();

    public abstract void validate();

    public abstract void save();

    public void setInitInParam(InitInParam initInParam) {
        this.initInParam = initInParam;
    }

    public InitInParam getInitInParam() {
        return initInParam;
    }

    public InitOutParam getInitOutParam() {
        return initOutParam;
    }

    /**
     * The imported data: "data" holds the business rows (an id is given to a row without one), "idmapping" maps
     * each row's id to the ids of the import rows it came from.
     */
    protected Map<String, Object> getInfoWithDynamicObject() {
        List<DynamicObject> data = new ArrayList<>();
        Map<Long, Set<Long>> idMapping = new LinkedHashMap<>();
        initInParam.getData().forEach((mid, row) -> {
            if (row.getLong("id") == 0L) {
                row.set("id", Store.newId());
            }
            if (!idMapping.containsKey(row.getLong("id"))) {
                data.add(row);
            }
            idMapping.computeIfAbsent(row.getLong("id"), k -> new LinkedHashSet<>()).add(mid);
        });
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("data", data);
        info.put("idmapping", idMapping);
        return info;
    }

    /** The defaults the init framework gives imported rows: data status, enable, creator and times. */
    protected void setInitDefalutValue(List<DynamicObject> rows) {
        Date now = new Date();
        long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject row : rows) {
            if (row.getString("status") == null) {
                row.set("status", "C");
            }
            if (row.getString("enable") == null) {
                row.set("enable", "1");
            }
            if (row.get("creator") == null) {
                row.set("creator", userId);
            }
            if (row.get("createtime") == null) {
                row.set("createtime", now);
            }
            row.set("modifytime", now);
        }
    }
}
