/*
 * Exposes lookup of the law entity linked to a change event; getInstance obtains the
 * implementation from ServiceFactory by interface type.
 */
package kd.hr.hlcm.business.domian.service.hbss;

import java.util.Map;

import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 基础服务（法律实体）
 */
public interface IHbssService {

    static IHbssService getInstance() {
        return ServiceFactory.getService(IHbssService.class);
    }

    /**
     * 法律实体变更事件对应的法律实体信息
     *
     * @return {data: {code, data: 法律实体}}，查询失败时为空
     */
    Map<String, Object> getLawEntityInfoByEventId(long eventId);
}
