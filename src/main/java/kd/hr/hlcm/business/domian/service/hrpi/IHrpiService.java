package kd.hr.hlcm.business.domian.service.hrpi;

import java.util.Map;

import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 人员信息服务
 */
public interface IHrpiService {

    /**
     * Looks up the implementation by this interface type through ServiceFactory.
     */
    static IHrpiService getInstance() {
        return ServiceFactory.getService(IHrpiService.class);
    }

    /**
     * 人员异动记录的明细
     *
     * @return {data: {data: [{entity 实体标识, idbefore, idafter}]}}，无记录时为空
     */
    Map<String, Object> getChgInfoDetailByRecordId(Long recordId);
}
