// Part of the stand-in host (not a platform class): the hrcs app's IHRCSKeywordMappingService. A template's keyword
// mapping is a store row (hrcs_keywordmapping: formnumber, contempid, contempvid, entryentity of entityname,
// entitynumber, entityfield, entityfieldname, wordfield); the template's Word file is read through HRWordUtils.
package kd.host.apps.hrcs;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.econtract.HRWordUtils;
import kd.hr.hbp.common.model.econtract.CheckVariableResp;
import kd.hr.hbp.common.model.econtract.KeyWordMappingEntryParam;
import kd.hr.hbp.common.model.econtract.KeyWordMappingParam;
import kd.host.Store;

public class HRCSKeywordMappingService {

    private static final String MAPPING = "hrcs_keywordmapping";
    private static final Pattern WORD = Pattern.compile("\\$\\{[^${}\\s]+}");

    /** The ${...} variables of the Word file at the url: the well-formed ones, and the malformed ones. */
    public CheckVariableResp keyWordCheck(String url, Boolean isTempFile) {
        String text;
        try {
            text = String.valueOf(HRWordUtils.getStringFormWord(HRWordUtils.getXWPFDocumentFromUrl(url,
                    Boolean.TRUE.equals(isTempFile))));
        } catch (IOException e) {
            throw new KDBizException("Cannot read the Word file " + url + ": " + e.getMessage());
        }
        Set<String> good = new LinkedHashSet<>();
        Set<String> bad = new LinkedHashSet<>();
        Matcher matcher = WORD.matcher(text);
        for (int at = text.indexOf("${"); at >= 0; at = text.indexOf("${", at + 2)) {
            if (matcher.find(at) && matcher.start() == at) {
                good.add(matcher.group());
            } else {
                bad.add(text.substring(at, Math.min(text.length(), at + 20)).split("\\s")[0]);
            }
        }
        CheckVariableResp resp = new CheckVariableResp();
        resp.setSuccessWords(new ArrayList<>(good));
        resp.setErrorWords(new ArrayList<>(bad));
        return resp;
    }

    public KeyWordMappingParam getKeyWordMapping(String formId, Long id, Long vid) {
        KeyWordMappingParam param = new KeyWordMappingParam();
        List<KeyWordMappingEntryParam> entries = new ArrayList<>();
        DynamicObject mapping = find(formId, id, vid);
        if (mapping != null) {
            mapping.getDynamicObjectCollection("entryentity").forEach(row -> entries.add(entryParam(row)));
        }
        param.setEntryParam(entries);
        return param;
    }

    /** For each variable, the field an existing mapping of the entity gives it; a bare variable when none does. */
    public KeyWordMappingParam matchingVariable(List<String> keywords, String entityNumber) {
        Map<String, KeyWordMappingEntryParam> known = new LinkedHashMap<>();
        for (DynamicObject mapping : Store.rows(MAPPING)) {
            for (DynamicObject row : mapping.getDynamicObjectCollection("entryentity")) {
                if (entityNumber.equals(row.getString("entitynumber"))) {
                    known.putIfAbsent(row.getString("wordfield"), entryParam(row));
                }
            }
        }
        List<KeyWordMappingEntryParam> entries = new ArrayList<>();
        for (String keyword : keywords) {
            KeyWordMappingEntryParam entry = known.get(keyword);
            if (entry == null) {
                entry = new KeyWordMappingEntryParam();
                entry.setWordField(keyword);
                entry.setEntityNumber(entityNumber);
            }
            entries.add(entry);
        }
        KeyWordMappingParam param = new KeyWordMappingParam();
        param.setEntryParam(entries);
        return param;
    }

    /** Saves the template version's mapping, replacing the one it had. */
    public void saveContempMapping(KeyWordMappingParam param) {
        DynamicObject mapping = find(param.getMainEntityNumber(), param.getMainContempId(), param.getContempVid());
        if (mapping == null || mapping.getLong("contempvid") != param.getContempVid()) {
            mapping = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(MAPPING));
        }
        mapping.set("formnumber", param.getMainEntityNumber());
        mapping.set("contempid", param.getMainContempId());
        mapping.set("contempvid", param.getContempVid());
        DynamicObjectCollection rows = mapping.getDynamicObjectCollection("entryentity");
        rows.clear();
        for (KeyWordMappingEntryParam entry : param.getEntryParam()) {
            DynamicObject row = rows.addNew();
            row.set("entityname", entry.getEntityName());
            row.set("entitynumber", entry.getEntityNumber());
            row.set("entityfield", entry.getEntityField());
            row.set("entityfieldname", entry.getEntityFieldName());
            row.set("wordfield", entry.getWordField());
        }
        Store.save(mapping);
    }

    public void deleteContempMapping(String formId, Long id, Long vid) {
        QFilter version = vid == null ? null : new QFilter("contempvid", "=", vid);
        Store.query(MAPPING, new QFilter("formnumber", "=", formId), new QFilter("contempid", "=", id), version)
                .forEach(row -> Store.delete(MAPPING, row.getPkValue()));
    }

    public DynamicObject selectKeywordMapping(String formId, Long templateId) {
        return find(formId, templateId, null);
    }

    /** The mapping of a template version (its history id), or of the template with that id. */
    public DynamicObject selectKeywordMappingWithCondition(String formId, Long templateHisId) {
        List<DynamicObject> rows = Store.query(MAPPING, new QFilter("formnumber", "=", formId),
                new QFilter("contempvid", "=", templateHisId));
        return rows.isEmpty() ? find(formId, templateHisId, null) : rows.get(0);
    }

    public Map<String, String> getRealReplacedMap(List<DynamicObject> bills, DynamicObjectCollection entries) {
        return replaced(bills, entries, null);
    }

    public Map<String, String> getKeyWordReplacedMap(List<DynamicObject> bills, DynamicObject mapping, String formId) {
        return replaced(bills, mapping.getDynamicObjectCollection("entryentity"), formId);
    }

    /** Each variable's value on the bills, then the caller's own variables; "muchflag" names the ambiguous ones. */
    public Map<String, String> getKeyWordRepMapWithCust(List<DynamicObject> bills, DynamicObject mapping, String formId,
            Map<String, String> custom) {
        Map<String, String> result = replaced(bills, mapping.getDynamicObjectCollection("entryentity"), formId);
        if (custom != null) {
            result.putAll(custom);
        }
        return result;
    }

    private static Map<String, String> replaced(List<DynamicObject> bills, List<DynamicObject> entries, String formId) {
        Map<String, String> result = new LinkedHashMap<>();
        List<String> much = new ArrayList<>();
        for (DynamicObject entry : entries) {
            String entity = entry.getString("entitynumber");
            if (formId != null && entity != null && !entity.isEmpty() && !formId.equals(entity)) {
                continue;
            }
            Set<String> values = new LinkedHashSet<>();
            for (DynamicObject bill : bills) {
                List<Object> found = new ArrayList<>();
                collect(bill, entry.getString("entityfield"), found);
                found.forEach(value -> values.add(text(value)));
            }
            values.remove("");
            String word = entry.getString("wordfield");
            if (values.size() > 1) {
                much.add(word);
            }
            result.put(word, values.isEmpty() ? "" : values.iterator().next());
        }
        if (!much.isEmpty()) {
            result.put("muchflag", String.join(",", much));
        }
        return result;
    }

    /** The values a dotted path reaches: references are walked, entries give one value a row. */
    private static void collect(Object current, String path, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) current).forEach(row -> collect(row, path, found));
        } else if (current instanceof DynamicObject && path != null) {
            int dot = path.indexOf('.');
            Object head = ((DynamicObject) current).get(dot < 0 ? path : path.substring(0, dot));
            if (dot < 0) {
                found.add(head);
            } else {
                collect(head, path.substring(dot + 1), found);
            }
        }
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof ILocaleString) {
            return String.valueOf(((ILocaleString) value).getLocaleValue());
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        }
        return String.valueOf(value);
    }

    private static DynamicObject find(String formId, Long id, Long vid) {
        List<DynamicObject> rows = Store.query(MAPPING, new QFilter("formnumber", "=", formId),
                new QFilter("contempid", "=", id));
        for (DynamicObject row : rows) {
            if (vid == null || row.getLong("contempvid") == vid) {
                return row;
            }
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static KeyWordMappingEntryParam entryParam(DynamicObject row) {
        KeyWordMappingEntryParam entry = new KeyWordMappingEntryParam();
        entry.setEntityName(row.getString("entityname"));
        entry.setEntityNumber(row.getString("entitynumber"));
        entry.setEntityField(row.getString("entityfield"));
        entry.setEntityFieldName(row.getString("entityfieldname"));
        entry.setWordField(row.getString("wordfield"));
        return entry;
    }
}
