/*
 * Declares the person-info sync service, which either syncs one employee by id or syncs every
 * record that matches a QFilter.
 */
package kd.hr.hlcm.business.domian.service.sync;

import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 劳动合同[HRMP]-同步人员信息
 */
public interface ISyncPersonInfoService {

    /**
     * Resolves the implementation through ServiceFactory using this interface's class.
     */
    static ISyncPersonInfoService getInstance() {
        return ServiceFactory.getService(ISyncPersonInfoService.class);
    }

    /**
     * 同步指定人员信息
     * @param employeeId 人员id
     */
    void syncPersonInfo(Long employeeId);

    /**
     * 根据条件同步人员信息
     * @param filter 过滤条件
     */
    void syncPersonInfoByFilter(QFilter filter);
}
