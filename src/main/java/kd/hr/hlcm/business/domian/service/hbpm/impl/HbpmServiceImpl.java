/*
 * Resolves administrative organizations, positions, standard positions and jobs to the id of their
 * effective non-main version. Every public method passes a fixed entity number to one of two
 * private getHisVersion overloads. The single-id overload wraps the id in a one-element list and
 * reads its answer from the map built by the list overload, which runs one query per call.
 */
package kd.hr.hlcm.business.domian.service.hbpm.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;

/**
 * 组织、岗位、职位的历史版本：同一业务对象（boid）的非主版本数据中，数据状态为生效中（datastatus=1）的版本
 */
public class HbpmServiceImpl implements IHbpmService {

    private static final String ADMIN_ORG = "haos_adminorghr";

    private static final String POSITION = "hbpm_positionhr";

    private static final String STD_POSITION = "hbpm_stposition";

    private static final String JOB = "hbjm_jobhr";

    @Override
    public Map<Long, Long> getAdminOrgHis(List<Long> adminOrgIds) {
        return getHisVersion(ADMIN_ORG, adminOrgIds);
    }

    @Override
    public Long getAdminOrgHis(Long adminOrgId) {
        return getHisVersion(ADMIN_ORG, adminOrgId);
    }

    @Override
    public Map<Long, Long> getPosHis(List<Long> positionIds) {
        return getHisVersion(POSITION, positionIds);
    }

    @Override
    public Long getPosHis(Long positionId) {
        return getHisVersion(POSITION, positionId);
    }

    @Override
    public Map<Long, Long> getStdPosHis(List<Long> stdPositionIds) {
        return getHisVersion(STD_POSITION, stdPositionIds);
    }

    @Override
    public Long getStdPosHis(Long stdPositionId) {
        return getHisVersion(STD_POSITION, stdPositionId);
    }

    @Override
    public Map<Long, Long> getJobHis(List<Long> jobIds) {
        return getHisVersion(JOB, jobIds);
    }

    @Override
    public Long getJobHis(Long jobId) {
        return getHisVersion(JOB, jobId);
    }

    /**
     * Null or 0 ids return null without querying. Otherwise, for example, boId 5 becomes the list
     * [5] and the result is map.get(5), which is null when no effective non-main version exists.
     */
    private Long getHisVersion(String entityNumber, Long boId) {
        return boId == null || boId == 0L ? null
            : getHisVersion(entityNumber, Collections.singletonList(boId)).get(boId);
    }

    /**
     * Null or empty input returns an empty mutable map without touching the database. Otherwise
     * only id and boid are selected, for rows whose boid is in the list, with iscurrentversion "0"
     * and datastatus "1".
     */
    private Map<Long, Long> getHisVersion(String entityNumber, List<Long> boIds) {
        Map<Long, Long> hisMap = new HashMap<>();
        if (CollectionUtils.isEmpty(boIds)) {
            return hisMap;
        }
        DynamicObject[] versions = new HRBaseServiceHelper(entityNumber).query("id,boid", new QFilter[] {
            new QFilter("boid", "in", boIds), new QFilter("iscurrentversion", "=", "0"),
            new QFilter("datastatus", "=", "1")});
        // If several rows share a boid, put keeps the last one returned, so the map holds one
        // version id per boid; boids with no matching row are absent.
        for (DynamicObject version : versions) {
            hisMap.put(version.getLong("boid"), version.getLong("id"));
        }
        return hisMap;
    }
}
