// Part of the stand-in host (not a platform class): the hpfs app's IHPFSPersonChgService, reading the person change
// records (hpfs_chgrecord) and the change bills under way (hpfs_chgbill) in the store.
package kd.host.apps.hpfs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.host.Store;
import kd.host.apps.AppRows;

public class HPFSPersonChgService {

    /** The change record's person: {success, errorMsg, data: {data: [{hrpi_person: {..., boid}}]}}. */
    public Map<String, Object> getChgInfoByRecordId(Long recordId) {
        DynamicObject record = Store.get("hpfs_chgrecord", recordId);
        if (record == null) {
            return AppRows.result(false, "No person change record " + recordId + ".", null);
        }
        List<Map<String, Object>> persons = new ArrayList<>();
        DynamicObject person = Store.get("hrpi_person", record.getLong("person.id"));
        if (person != null) {
            Map<String, Object> personMap = AppRows.toMap(person);
            personMap.putIfAbsent("boid", person.getPkValue());
            persons.add(Collections.singletonMap("hrpi_person", personMap));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", persons);
        return AppRows.result(true, "", data);
    }

    /** The employee's change bills not yet audited: {success, errorMsg, data: [{chgCategoryId, billNo}]}. */
    public Map<String, Object> getCrossValidateBills(Map<String, Object> params) {
        List<Map<String, Object>> bills = new ArrayList<>();
        QFilter employee = new QFilter("employee.id", "=", params.get("employeeId"));
        for (DynamicObject bill : Store.query("hpfs_chgbill", employee, new QFilter("billstatus", "!=", "C"))) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("chgCategoryId", bill.getLong("chgcategory.id"));
            map.put("billNo", bill.getString("billno"));
            bills.add(map);
        }
        return AppRows.result(true, "", bills);
    }
}
