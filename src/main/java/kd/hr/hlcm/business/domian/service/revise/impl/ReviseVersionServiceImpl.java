/*
 * Queries main contract ledger versions by field filters and revises their effective versions from
 * field-value maps. queryContracts ANDs one in-filter per non-null filter entry and flattens each
 * hit with toMap. reviseVersion finds, for each boid, the non-main version with datastatus "1" and
 * writes the given fields onto it. Ids of reference fields are first turned into loaded base data
 * by toRef, and then all versions are submitted in one ContractHisHelper.reviseVersion call. A
 * missing version aborts with KDBizException before anything is submitted.
 */
package kd.hr.hlcm.business.domian.service.revise.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.revise.IReviseVersionService;

public class ReviseVersionServiceImpl implements IReviseVersionService {

    private static final String CONTRACT_ENTITY = "hlcm_contractsource";

    /** 引用字段：查询结果中给出 id */
    private static final List<String> REF_FIELDS = Arrays.asList("ermanorg", "adminororg", "ermanperorg",
        "ermanfile", "signedcompany", "department", "position", "stdposition", "job", "actualsigncompany");

    /**
     * Written into query results with getString, while REF_FIELDS are written as their _id values.
     */
    private static final List<String> TEXT_FIELDS = Arrays.asList("number", "name", "empnumber", "contractstatus",
        "signway", "protocoltype");

    private final HRBaseServiceHelper contractHelper = new HRBaseServiceHelper(CONTRACT_ENTITY);

    @Override
    public List<Map<String, Object>> queryContracts(Map<String, Object> filters) {
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("iscurrentversion", "=", "1"));
        // For example, {person: [1,2], protocoltype: ["A"]} gives person in (1,2) AND protocoltype
        // in ("A") on main versions. Null values are skipped, and an empty map returns all main
        // versions.
        filters.forEach((field, values) -> {
            if (values != null) {
                qFilters.add(new QFilter(field, "in", values));
            }
        });
        return Arrays.stream(contractHelper.query(null, qFilters.toArray(new QFilter[0])))
            .map(this::toMap).collect(Collectors.toList());
    }

    @Override
    public void reviseVersion(List<Map<String, Object>> reviseInfos) {
        List<DynamicObject> reviseDys = new ArrayList<>(reviseInfos.size());
        for (Map<String, Object> reviseInfo : reviseInfos) {
            Object boId = reviseInfo.get("boid");
            // A missing boid skips the query and leads to the exception below, with the boid shown
            // as null.
            DynamicObject version = boId == null ? null : contractHelper.queryOne(null, new QFilter[] {
                new QFilter("boid", "=", boId), new QFilter("iscurrentversion", "=", "0"),
                new QFilter("datastatus", "=", "1")});
            if (version == null) {
                throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString(
                    "合同（boid：%s）不存在生效中的版本。", "ReviseVersionServiceImpl_0", "hr-hlcm-business"), boId));
            }
            // Every key except boid that has a non-null value is set, so a null value leaves the
            // field unchanged. Fields outside REF_FIELDS are set exactly as given.
            reviseInfo.forEach((field, value) -> {
                if (!"boid".equals(field) && Objects.nonNull(value)) {
                    version.set(field, REF_FIELDS.contains(field) ? toRef(version, field, value) : value);
                }
            });
            reviseDys.add(version);
        }
        // All versions go to the history helper together; an empty input list calls nothing.
        if (!reviseDys.isEmpty()) {
            ContractHisHelper.getInstance().reviseVersion(CONTRACT_ENTITY, reviseDys.toArray(new DynamicObject[0]));
        }
    }

    /** 引用字段按 id 修订：取该字段基础资料的该 id 数据 */
    private Object toRef(DynamicObject version, String field, Object id) {
        IDataEntityProperty property = version.getDataEntityType().getProperty(field);
        // If the property is not a BasedataProp (a null property also fails instanceof), the raw
        // id is set.
        if (!(property instanceof BasedataProp)) {
            return id;
        }
        DynamicObject ref = new HRBaseServiceHelper(((BasedataProp) property).getBaseEntityId()).loadSingle(id);
        // When no base data row has that id, the raw id is set instead.
        return ref == null ? id : ref;
    }

    private Map<String, Object> toMap(DynamicObject contract) {
        Map<String, Object> map = new LinkedHashMap<>(24);
        map.put("id", contract.getLong("id"));
        map.put("boid", contract.getLong("boid"));
        TEXT_FIELDS.forEach(field -> map.put(field, contract.getString(field)));
        // Reference fields are returned as the ids read from their field_id properties.
        REF_FIELDS.forEach(field -> map.put(field, contract.getLong(field + "_id")));
        map.put("startdate", contract.getDate("startdate"));
        map.put("enddate", contract.getDate("enddate"));
        return map;
    }
}
