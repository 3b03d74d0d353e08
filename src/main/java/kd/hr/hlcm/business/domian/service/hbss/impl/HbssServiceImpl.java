/*
 * Finds the hbss_lawentity record whose eventid equals the given event id and wraps it as {data:
 * {code, data}}, with code 200 when a record is found and 404 otherwise.
 */
package kd.hr.hlcm.business.domian.service.hbss.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.service.hbss.IHbssService;

/**
 * 法律实体（hbss_lawentity）：变更事件保存的法律实体记有事件 id（eventid）
 */
public class HbssServiceImpl implements IHbssService {

    private static final int SUCCESS = 200;

    private static final int NOT_FOUND = 404;

    @Override
    public Map<String, Object> getLawEntityInfoByEventId(long eventId) {
        DynamicObject lawEntity = new HRBaseServiceHelper("hbss_lawentity").queryOne(null,
            new QFilter[] {new QFilter("eventid", "=", eventId)});
        Map<String, Object> data = new HashMap<>(2);
        // When nothing matches, the inner map still holds the key data with a null value next to
        // code 404, so callers should check code rather than the presence of data.
        data.put("code", lawEntity == null ? NOT_FOUND : SUCCESS);
        data.put("data", lawEntity);
        Map<String, Object> result = new HashMap<>(1);
        result.put("data", data);
        return result;
    }
}
