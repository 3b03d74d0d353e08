package kd.hr.hlcm.business.domian.service.hbpm;

import java.util.List;
import java.util.Map;

import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 组织、岗位、职位的历史版本（生效中的版本）
 */
public interface IHbpmService {

    /**
     * Looks up the implementation through ServiceFactory on every call.
     */
    static IHbpmService getInstance() {
        return ServiceFactory.getService(IHbpmService.class);
    }

    /** 行政组织 id -> 生效中的历史版本 id */
    Map<Long, Long> getAdminOrgHis(List<Long> adminOrgIds);

    /**
     * Single-id form of the map lookup. Returns null when no in-effect version is found.
     */
    Long getAdminOrgHis(Long adminOrgId);

    /** 岗位 id -> 生效中的历史版本 id */
    Map<Long, Long> getPosHis(List<Long> positionIds);

    Long getPosHis(Long positionId);

    /** 标准岗位 id -> 生效中的历史版本 id */
    Map<Long, Long> getStdPosHis(List<Long> stdPositionIds);

    Long getStdPosHis(Long stdPositionId);

    /** 职位 id -> 生效中的历史版本 id */
    Map<Long, Long> getJobHis(List<Long> jobIds);

    Long getJobHis(Long jobId);
}
