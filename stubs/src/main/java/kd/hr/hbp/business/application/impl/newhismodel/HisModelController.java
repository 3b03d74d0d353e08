// Stand-in for the Kingdee platform class kd.hr.hbp.business.application.impl.newhismodel.HisModelController: the HR history model over the store.
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.host.Store;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo;
import kd.hr.hbp.business.domain.model.newhismodel.ReturnDataBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.common.api.HrApiResponse;

/**
 * Versions are rows of the entity. The business object's row has id = boid and iscurrentversion = true and holds
 * the data in effect; each saved version is a further row with the same boid, iscurrentversion = false and
 * datastatus "0" (future), "1" (in effect) or "2" (expired), from its bsed on.
 */
public class HisModelController {

    private static final HisModelController INSTANCE = new HisModelController();
    /** what a version's data never carries onto the business object's row */
    private static final List<String> VERSION_KEYS = Arrays.asList("id", "boid", "iscurrentversion", "datastatus", "bsled");

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /** Saves each row as a new version of its business object (boid, else its id; a new one without either). */
    public HisResponse<VersionChangeRespData> hisVersionChange(HisVersionParamBo param) {
        String entity = param.getEntityNumber();
        if (entity == null || param.getHisDyns() == null) {
            return HisResponse.fail("entityNumber and hisDyns are required");
        }
        Date today = today();
        List<DynamicObject> versions = new ArrayList<>();
        for (DynamicObject dy : param.getHisDyns()) {
            long boId = dy.getLong("boid") != 0L ? dy.getLong("boid") : dy.getLong("id") != 0L ? dy.getLong("id") : Store.newId();
            Date bsed = dy.getDate("bsed");
            boolean effective = param.isEffImmediately() || begun(bsed, today);
            DynamicObject version = copy(dy, entity);
            version.set("id", Store.newId());
            version.set("boid", boId);
            version.set("iscurrentversion", Boolean.FALSE);
            version.set("datastatus", effective ? "1" : "0");
            if (effective) {
                for (DynamicObject old : versions(entity, boId)) {
                    if ("1".equals(old.getString("datastatus"))) {
                        old.set("datastatus", "2");
                        old.set("bsled", bsed == null ? today : addDays(bsed, -1));
                        Store.save(old);
                    }
                }
            }
            Store.save(version);
            if (effective || Store.get(entity, boId) == null) {
                saveBo(entity, boId, version);
            }
            versions.add(version);
        }
        return HisResponse.success(new VersionChangeRespData(Store.newId(), entity, versions.toArray(new DynamicObject[0])));
    }

    /** Revises versions in place: returns them, and the business objects' rows a revised version in effect changes, for the caller to save. */
    public HrApiResponse<HisVersionReviseResultBo> reviseVersion(HisVersionReviseParamBo param) {
        if (param.getEntityNumber() == null || param.getReviseDys() == null) {
            return HrApiResponse.fail("entityNumber and reviseDys are required");
        }
        List<DynamicObject> result = new ArrayList<>(Arrays.asList(param.getReviseDys()));
        for (DynamicObject dy : param.getReviseDys()) {
            DynamicObject bo = dy.getBoolean("iscurrentversion") || !"1".equals(dy.getString("datastatus")) ? null
                    : Store.get(param.getEntityNumber(), dy.getLong("boid"));
            if (bo != null) {
                dy.values().forEach((key, value) -> {
                    if (!VERSION_KEYS.contains(key)) {
                        bo.set(key, value);
                    }
                });
                result.add(bo);
            }
        }
        return HrApiResponse.success(new HisVersionReviseResultBo(new ReturnDataBo(result.toArray(new DynamicObject[0]))));
    }

    /** Deletes the business objects with all their versions. */
    public void deleteBo(HisBaseBo bo) {
        for (DynamicObject row : Store.rows(bo.getEntityNumber())) {
            if (row.getLong("boid") != 0L && bo.getBoIdList().contains(row.getLong("boid"))) {
                Store.delete(bo.getEntityNumber(), row.getPkValue());
            }
        }
    }

    /**
     * Sets each version's status by today: the latest one begun is in effect (and its data goes to the business
     * object's row), earlier ones expired, later ones future. Returns the ids of the versions changed.
     */
    public List<Long> syncStatus(String entity, Collection<Long> boIds) {
        Map<Long, List<DynamicObject>> byBo = new LinkedHashMap<>();
        for (DynamicObject row : Store.rows(entity)) {
            long boId = row.getLong("boid");
            if (boId != 0L && !row.getBoolean("iscurrentversion") && !"-1".equals(row.getString("datastatus"))
                    && (boIds == null || boIds.isEmpty() || boIds.contains(boId))) {
                byBo.computeIfAbsent(boId, k -> new ArrayList<>()).add(row);
            }
        }
        Date today = today();
        List<Long> changed = new ArrayList<>();
        byBo.forEach((boId, versions) -> {
            versions.sort(Comparator.comparing(v -> v.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())));
            DynamicObject inEffect = null;
            for (DynamicObject version : versions) {
                if (begun(version.getDate("bsed"), today)) {
                    inEffect = version;
                }
            }
            boolean expired = inEffect != null;
            for (DynamicObject version : versions) {
                String status = version == inEffect ? "1" : expired ? "2" : "0";
                expired &= version != inEffect;
                if (!status.equals(version.getString("datastatus"))) {
                    version.set("datastatus", status);
                    Store.save(version);
                    changed.add(version.getLong("id"));
                    if (version == inEffect) {
                        saveBo(entity, boId, version);
                    }
                }
            }
        });
        return changed;
    }

    /** Writes the version's data onto the business object's row (id = boid). */
    private static void saveBo(String entity, long boId, DynamicObject version) {
        DynamicObject bo = copy(version, entity);
        bo.set("id", boId);
        bo.set("iscurrentversion", Boolean.TRUE);
        bo.values().remove("bsled");
        Store.save(bo);
    }

    private static List<DynamicObject> versions(String entity, long boId) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : Store.rows(entity)) {
            if (row.getLong("boid") == boId && !row.getBoolean("iscurrentversion")) {
                result.add(row);
            }
        }
        return result;
    }

    private static DynamicObject copy(DynamicObject source, String entity) {
        DynamicObject copy = new DynamicObject(entity.equals(source.getDataEntityType().getName())
                ? source.getDataEntityType() : new DynamicObjectType(entity));
        source.values().forEach(copy::set);
        return copy;
    }

    private static boolean begun(Date bsed, Date today) {
        return bsed == null || !addDays(bsed, 0).after(today);
    }

    private static Date today() {
        return addDays(new Date(), 0);
    }

    /** The day (at midnight) the given number of days from the date. */
    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
