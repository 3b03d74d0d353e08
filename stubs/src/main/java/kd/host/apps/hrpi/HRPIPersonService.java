// Part of the stand-in host (not a platform class): the hrpi app's IHRPIPersonService, reading the person rows
// (hrpi_person) and their attached rows (hrpi_percre, hrpi_peraddress, ...) in the store.
package kd.host.apps.hrpi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.host.Store;
import kd.host.apps.AppRows;

public class HRPIPersonService {

    /** The rows of an attached entity (e.g. hrpi_percre) that belong to the person. */
    public List<Map<String, Object>> listPersonAttachs(Long personId, String entity) {
        return AppRows.toMaps(Store.query(entity, new QFilter("person.id", "=", personId)));
    }

    public List<Map<String, Object>> listBatchPersonAttachs(List<Long> personIds, Object select, String entity) {
        return AppRows.toMaps(Store.query(entity, new QFilter("person.id", "in", personIds)));
    }

    /** Records the labour relations of the persons whose contracts took effect: an action, recorded as a call. */
    public void updateLaborRelRecord(List<Map<String, Object>> laborRelRecords) {
    }

    /** The person's own fields (hrpi_person); empty when there is no such person. */
    public Map<String, Object> getPersonInfo(Long personId) {
        DynamicObject person = Store.get("hrpi_person", personId);
        return person == null ? new LinkedHashMap<>() : AppRows.toMap(person);
    }
}
