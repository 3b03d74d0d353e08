/*
 * Reads employment experience records (hspm_ermanfile) through one shared helper and reshapes them
 * for callers. It builds flat card maps, finds the newest record per employee, looks records up by
 * number with organization references resolved, and finds the employee behind a revision. Cards
 * merge the fields of the linked empposrel first and the record's own fields second, so the record
 * wins on shared keys. getOrgRel likewise prefers the record's own reference and falls back to the
 * one on empposrel.
 */
package kd.hr.hlcm.business.domian.service.hspm.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;

public class HSPMFileServiceImpl implements IHSPMFileService {

    private static final HRBaseServiceHelper ERMAN_FILE_HELPER = new HRBaseServiceHelper("hspm_ermanfile");

    private static final String[] ORG_REL_FIELDS = {"adminorg", "position", "stdposition", "job"};

    @Override
    public Map<String, Object> getCardFieldByErManFileId(Long erManFileId) {
        // A null id skips the query, and a missing record gives an empty map instead of null.
        DynamicObject erManFile = erManFileId == null ? null : ERMAN_FILE_HELPER.queryOne(null, erManFileId);
        return erManFile == null ? new HashMap<>() : toCard(erManFile);
    }

    @Override
    public List<Map<String, Object>> getAllCardFieldByErManFileIds(Collection<Long> erManFileIds) {
        // Null or empty input returns an empty list without querying; the result follows query
        // order, not input order.
        if (CollectionUtils.isEmpty(erManFileIds)) {
            return new ArrayList<>();
        }
        return Arrays.stream(ERMAN_FILE_HELPER.query(null, new QFilter[] {new QFilter("id", "in", erManFileIds)}))
            .map(this::toCard).collect(Collectors.toList());
    }

    @Override
    public Map<Long, Long> getNewestErmanByEmployee(List<Long> employeeIds, Boolean includeEnded) {
        Map<Long, Long> result = new HashMap<>();
        if (CollectionUtils.isEmpty(employeeIds)) {
            return result;
        }
        // Compared at midnight today, an end date of today still counts as not ended, because only
        // end dates strictly before today are dropped. A null includeEnded is treated as false.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        // Orders by startdate with null dates lowest, then by id, so a tie on start date picks the
        // larger id. For example, two records starting the same day with ids 7 and 9 yield 9.
        Comparator<DynamicObject> newest = Comparator.comparing((DynamicObject file) -> file.getDate("startdate"),
            Comparator.nullsFirst(Comparator.naturalOrder())).thenComparingLong(file -> file.getLong("id"));
        // Employees with no remaining record are absent from the map; groupingBy never creates an
        // empty group, so max().get() always finds a value.
        Arrays.stream(ERMAN_FILE_HELPER.query("id,employee,startdate,enddate",
                new QFilter[] {new QFilter("employee", "in", employeeIds)}))
            .filter(file -> Boolean.TRUE.equals(includeEnded) || file.getDate("enddate") == null
                || !file.getDate("enddate").before(today))
            .collect(Collectors.groupingBy(file -> file.getLong("employee_id")))
            .forEach((employeeId, files) -> result.put(employeeId, files.stream().max(newest).get().getLong("id")));
        return result;
    }

    @Override
    public DynamicObject[] getEmpposrelByErmanId(List<Long> erManFileIds) {
        return ERMAN_FILE_HELPER.query("id,employee,empentrel,empposrel",
            new QFilter[] {new QFilter("id", "in", erManFileIds)});
    }

    @Override
    public List<Map<String, Object>> getAllErmanFileIdByEmporgRel(List<Map<String, Object>> params) {
        // Only the number key of each param is used, and several records may come back for one
        // number.
        List<Object> numbers = params.stream().map(param -> param.get("number")).collect(Collectors.toList());
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject erManFile : ERMAN_FILE_HELPER.query(null,
                new QFilter[] {new QFilter("number", "in", numbers)})) {
            Map<String, Object> info = new HashMap<>(16);
            info.put("id", erManFile.getLong("id"));
            info.put("number", erManFile.getString("number"));
            info.put("startdate", erManFile.getDate("startdate"));
            // Each organization field is resolved through getOrgRel and reduced to its number, or
            // null when neither the record nor empposrel holds it.
            for (String field : ORG_REL_FIELDS) {
                DynamicObject ref = getOrgRel(erManFile, field);
                info.put(field, ref == null ? null : ref.getString("number"));
            }
            // laborreltypecls may be a multi-value collection, a single reference or a plain
            // number; toIds turns each of these into a list of ids.
            info.put("laborreltypecls", toIds(erManFile.get("laborreltypecls")));
            info.put("labrelstatusprd", erManFile.getLong("labrelstatusprd_id"));
            DynamicObject posType = getOrgRel(erManFile, "postype");
            // Falls back to the postype_id property when neither the record nor its empposrel
            // yields a postype object.
            info.put("postype", posType == null ? erManFile.getLong("postype_id") : posType.getLong("id"));
            result.add(info);
        }
        return result;
    }

    @Override
    public Optional<Long> queryAndCompareReviseLog(String entityNumber, List<Long> reviseRecordList) {
        // A null entity or an empty id list yields an empty result without querying.
        if (entityNumber == null || CollectionUtils.isEmpty(reviseRecordList)) {
            return Optional.empty();
        }
        DynamicObject[] revisedVersions = new HRBaseServiceHelper(entityNumber).query(null,
            new QFilter[] {new QFilter("id", "in", reviseRecordList), new QFilter("datastatus", "=", "1")});
        // For hrpi_employee the revised row's boid is the employee id; other entities carry it in
        // employee_id. Only rows with datastatus "1" count, and the first nonzero employee id is
        // returned. For example, ids [11, 12], where only 12 has that status and points to
        // employee 30, give Optional.of(30).
        return Arrays.stream(revisedVersions)
            .map(version -> "hrpi_employee".equals(entityNumber) ? version.getLong("boid")
                : version.getLong("employee_id"))
            .filter(employeeId -> employeeId != 0L).findFirst();
    }

    /** 任职经历上的字段，没有时取任职关系（empposrel）上的 */
    private DynamicObject getOrgRel(DynamicObject erManFile, String field) {
        DynamicObject ref = erManFile.getDynamicObject(field);
        // The dotted path reads the same field on the linked empposrel object.
        return ref != null ? ref : erManFile.getDynamicObject("empposrel." + field);
    }

    private Map<String, Object> toCard(DynamicObject erManFile) {
        Map<String, Object> card = new HashMap<>(64);
        // empposrel fields go in first, so the record's own values under the same key overwrite
        // them.
        DynamicObject empPosRel = erManFile.getDynamicObject("empposrel");
        if (empPosRel != null) {
            putFields(card, empPosRel);
        }
        putFields(card, erManFile);
        // Set after both merges so the card's id is always the record's own id as a long.
        card.put("id", erManFile.getLong("id"));
        return card;
    }

    private void putFields(Map<String, Object> card, DynamicObject dynamicObject) {
        dynamicObject.values().forEach((key, value) -> {
            // A reference becomes two keys, key_id with its id and key with its name; for example
            // adminorg gives adminorg_id 100 and adminorg with the name. Localized strings are
            // read through getString, and nested collections are left out.
            if (value instanceof DynamicObject) {
                card.put(key + "_id", ((DynamicObject) value).getLong("id"));
                card.put(key, ((DynamicObject) value).getString("name"));
            } else if (value instanceof ILocaleString) {
                card.put(key, dynamicObject.getString(key));
            } else if (!(value instanceof DynamicObjectCollection)) {
                card.put(key, value);
            }
        });
    }

    private List<Long> toIds(Object value) {
        List<Long> ids = new ArrayList<>();
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject entry : (DynamicObjectCollection) value) {
                // Multi-select base data entries hold the referenced id under fbasedataid; other
                // entries use their own id. A value of any other type yields an empty list.
                ids.add(entry.containsProperty("fbasedataid") ? entry.getLong("fbasedataid_id") : entry.getLong("id"));
            }
        } else if (value instanceof DynamicObject) {
            ids.add(((DynamicObject) value).getLong("id"));
        } else if (value instanceof Number) {
            ids.add(((Number) value).longValue());
        }
        return ids;
    }
}
