/*
 * Loads one hpfs_chgrecord by id and turns each entry of its entryentity into a map of entity,
 * idbefore and idafter, returned as {success: true, data: {data: [...]}}. A missing record gives
 * an empty map with no success key.
 */
package kd.hr.hlcm.business.domian.service.hrpi.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.service.hrpi.IHrpiService;

/**
 * 人员异动记录（hpfs_chgrecord），其分录（entryentity）为异动涉及的各实体：entity、idbefore、idafter
 */
public class HrpiServiceImpl implements IHrpiService {

    @Override
    public Map<String, Object> getChgInfoDetailByRecordId(Long recordId) {
        DynamicObject record = new HRBaseServiceHelper("hpfs_chgrecord").loadSingle(recordId);
        Map<String, Object> result = new HashMap<>(2);
        if (record == null) {
            return result;
        }
        // Details keep the order of the entry collection; a record with no entries still reports
        // success with an empty list.
        List<Map<String, Object>> details = new ArrayList<>();
        for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
            Map<String, Object> detail = new HashMap<>(4);
            detail.put("entity", entry.getString("entity"));
            detail.put("idbefore", entry.getLong("idbefore"));
            detail.put("idafter", entry.getLong("idafter"));
            details.add(detail);
        }
        Map<String, Object> data = new HashMap<>(1);
        data.put("data", details);
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
