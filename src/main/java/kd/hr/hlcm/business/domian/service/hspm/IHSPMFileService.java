package kd.hr.hlcm.business.domian.service.hspm;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 人员档案-任职经历（hspm_ermanfile）
 */
public interface IHSPMFileService {

    /**
     * Looks up the implementation by this interface type through ServiceFactory, so callers depend
     * on the interface, not the class.
     */
    static IHSPMFileService getInstance() {
        return ServiceFactory.getService(IHSPMFileService.class);
    }

    /**
     * 任职经历的卡片字段：id、各字段值；引用字段 x 给出 x（名称）和 x_id（id）；任职关系（empposrel）上的字段一并给出
     *
     * @return 卡片字段，任职经历不存在时为空
     */
    Map<String, Object> getCardFieldByErManFileId(Long erManFileId);

    /** 多个任职经历的卡片字段 */
    List<Map<String, Object>> getAllCardFieldByErManFileIds(Collection<Long> erManFileIds);

    /**
     * 员工最新（开始日期最晚）的任职经历
     *
     * @param includeEnded 是否包含已结束的任职经历
     * @return 员工 id -> 任职经历 id
     */
    Map<Long, Long> getNewestErmanByEmployee(List<Long> employeeIds, Boolean includeEnded);

    /** 任职经历及其员工-人员关联、任职关系 */
    DynamicObject[] getEmpposrelByErmanId(List<Long> erManFileIds);

    /**
     * 按工号查询任职经历（含历史任职），参数 number 为工号
     *
     * @return id、number、startdate、部门/岗位/标准岗位/职位编码（adminorg、position、stdposition、job）、
     *     laborreltypecls、labrelstatusprd、postype
     */
    List<Map<String, Object>> getAllErmanFileIdByEmporgRel(List<Map<String, Object>> params);

    /**
     * 修订记录涉及的员工：修订了生效中版本的员工需要同步合同上的人员信息
     *
     * @param entityNumber 修订的实体
     * @param reviseRecordList 修订的版本 id
     */
    Optional<Long> queryAndCompareReviseLog(String entityNumber, List<Long> reviseRecordList);
}
