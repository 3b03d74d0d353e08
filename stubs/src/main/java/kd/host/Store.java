// Part of the stand-in host (not a platform class): the one in-memory store of rows by entity number and id,
// the entity metadata a run file gives, and the record of calls made to other apps.
package kd.host;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    /** entity -> (id as text -> stored row) */
    private static final Map<String, Map<String, DynamicObject>> ROWS = new LinkedHashMap<>();
    /** entity number -> table it shares (a bill's other form numbers) */
    private static final Map<String, String> ALIASES = new LinkedHashMap<>();
    /** entity number -> metadata from the run file (name, props: {field: {type, caption, items}}) */
    private static final Map<String, Map<String, Object>> META = new LinkedHashMap<>();
    /** table -> ids added or changed, and removed, during the run */
    private static final Map<String, List<String>> CHANGED = new LinkedHashMap<>();
    private static final Map<String, List<String>> DELETED = new LinkedHashMap<>();
    private static final List<Map<String, Object>> CALLS = new ArrayList<>();
    /** During a load of many rows: the referenced rows loaded so far, by entity, id and depth. */
    private static Map<String, DynamicObject> shared;

    private Store() {
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Empties the store for a new run; its ids start again, so a run's ids are the same each time. */
    public static synchronized void clear() {
        IDS.set(1_000_000L);
        ROWS.clear();
        ALIASES.clear();
        META.clear();
        CHANGED.clear();
        DELETED.clear();
        CALLS.clear();
    }

    /** Forgets what changed so far (the run file's own rows are not the run's changes). */
    public static synchronized void resetChanges() {
        CHANGED.clear();
        DELETED.clear();
        CALLS.clear();
    }

    public static synchronized void alias(String entity, String table) {
        ALIASES.put(entity, table);
    }

    public static String table(String entity) {
        String table = ALIASES.get(entity);
        return table == null ? entity : table;
    }

    public static synchronized void meta(String entity, Map<String, Object> meta) {
        META.put(entity, meta);
    }

    /** The metadata the run file gives for an entity (or for the table it shares); empty when none. */
    public static synchronized Map<String, Object> meta(String entity) {
        Map<String, Object> meta = META.get(entity);
        if (meta == null) {
            meta = META.get(table(entity));
        }
        return meta == null ? new LinkedHashMap<>() : meta;
    }

    /**
     * A property as the run file's metadata describes it: {"type": "combo"|"entry"|"text"|"mulilang", "caption": "...",
     * "items": {"value": "caption"}, "maxlength": n}; a plain one without metadata, an entry for a collection value.
     */
    @SuppressWarnings("unchecked")
    public static DynamicProperty property(String name, Map<String, Object> meta, Object value) {
        String type = meta == null ? (value instanceof DynamicObjectCollection ? "entry" : "") : String.valueOf(meta.get("type"));
        DynamicProperty property;
        switch (type) {
            case "combo":
                ComboProp combo = new ComboProp(name);
                Object items = meta.get("items");
                if (items instanceof Map) {
                    ((Map<String, Object>) items).forEach((key, caption) ->
                            combo.getComboItems().add(new ValueMapItem(key, new LocaleString(String.valueOf(caption)))));
                }
                property = combo;
                break;
            case "entry":
                property = new EntryProp(name);
                break;
            case "basedata":
                property = new BasedataProp(name, String.valueOf(meta.get("entity")));
                break;
            case "text":
            case "mulilang":
                TextProp text = "text".equals(type) ? new TextProp(name) : new MuliLangTextProp(name);
                if (meta.get("maxlength") instanceof Number) {
                    text.setMaxLenth(((Number) meta.get("maxlength")).intValue());
                }
                property = text;
                break;
            default:
                property = new DynamicProperty(name);
        }
        if (meta != null && meta.get("caption") != null) {
            property.setDisplayName(new LocaleString(String.valueOf(meta.get("caption"))));
        }
        return property;
    }

    private static Map<String, DynamicObject> tableRows(String entity) {
        return ROWS.computeIfAbsent(table(entity), k -> new LinkedHashMap<>());
    }

    /** The tables that hold rows. */
    public static synchronized List<String> tables() {
        return new ArrayList<>(ROWS.keySet());
    }

    /** Copies of every row of an entity. */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> result = new ArrayList<>();
        shared = new java.util.HashMap<>();
        try {
            for (DynamicObject row : tableRows(entity).values()) {
                result.add(load(row, entity, 3));
            }
        } finally {
            shared = null;
        }
        return result;
    }

    /** Copies of the rows of an entity that pass every filter. */
    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            boolean pass = true;
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (filter != null && !filter.test(row)) {
                        pass = false;
                        break;
                    }
                }
            }
            if (pass) {
                result.add(row);
            }
        }
        return result;
    }

    /** A copy of one row, or null. */
    public static synchronized DynamicObject get(String entity, Object id) {
        if (id == null) {
            return null;
        }
        DynamicObject row = tableRows(entity).get(String.valueOf(id));
        return row == null ? null : load(row, entity, 3);
    }

    /** Inserts or replaces a row (ids are given to it and its entry rows where missing); a copy is stored. */
    public static synchronized Object save(DynamicObject row) {
        String entity = row.getDataEntityType().getName();
        assignIds(row);
        Object id = row.getPkValue();
        tableRows(entity).put(String.valueOf(id), store(row));
        mark(CHANGED, table(entity), String.valueOf(id));
        return id;
    }

    public static synchronized void delete(String entity, Object id) {
        if (tableRows(entity).remove(String.valueOf(id)) != null) {
            mark(DELETED, table(entity), String.valueOf(id));
        }
    }

    private static void mark(Map<String, List<String>> marks, String table, String id) {
        List<String> ids = marks.computeIfAbsent(table, k -> new ArrayList<>());
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    /** Rows added or changed during the run, by table (as they stand now). */
    public static synchronized Map<String, List<DynamicObject>> changedRows() {
        Map<String, List<DynamicObject>> result = new LinkedHashMap<>();
        CHANGED.forEach((table, ids) -> {
            List<DynamicObject> rows = new ArrayList<>();
            for (String id : ids) {
                DynamicObject row = tableRows(table).get(id);
                if (row != null) {
                    rows.add(load(row, row.getDataEntityType().getName(), 1));
                }
            }
            if (!rows.isEmpty()) {
                result.put(table, rows);
            }
        });
        return result;
    }

    public static synchronized Map<String, List<String>> deletedIds() {
        return new LinkedHashMap<>(DELETED);
    }

    /** Records a call made to another app (or to an action of the platform) so a run can print it. */
    public static synchronized void recordCall(String app, String service, String method, Object[] args, Object result) {
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("app", app);
        call.put("service", service);
        call.put("method", method);
        call.put("args", args == null ? new Object[0] : args);
        call.put("result", result);
        CALLS.add(call);
    }

    public static synchronized List<Map<String, Object>> calls() {
        return new ArrayList<>(CALLS);
    }

    private static void assignIds(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || (id instanceof Number && ((Number) id).longValue() == 0L) || "".equals(id)) {
            row.set("id", newId());
        }
        for (Object value : row.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    assignIds(entry);
                }
            }
        }
    }

    /** What is kept: references become (entity, id) links, entries are copied. */
    private static DynamicObject store(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        row.values().forEach((key, value) -> copy.set(key, storeValue(value)));
        return copy;
    }

    private static Object storeValue(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            Object id = ref.getPkValue();
            if (id != null && tableRows(ref.getDataEntityType().getName()).containsKey(String.valueOf(id))) {
                return new Link(ref.getDataEntityType().getName(), id);
            }
            return store(ref);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection entries = new DynamicObjectCollection(source.getDynamicObjectType(), null);
            for (DynamicObject entry : source) {
                entries.add(store(entry));
            }
            return entries;
        }
        return value;
    }

    /** A copy for the caller: links are followed to the rows as they stand now, to a few levels. */
    private static DynamicObject load(DynamicObject row, String entity, int depth) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType().getName().equals(entity)
                ? row.getDataEntityType() : new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(entity));
        row.values().forEach((key, value) -> copy.set(key, loadValue(value, depth)));
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    private static Object loadValue(Object value, int depth) {
        if (value instanceof Link) {
            Link link = (Link) value;
            DynamicObject target = tableRows(link.entity).get(String.valueOf(link.id));
            if (target == null || depth <= 0) {
                DynamicObject bare = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(link.entity));
                bare.set("id", link.id);
                return bare;
            }
            // rows loaded together share the row they refer to, as the ORM's reference loading does
            String key = link.entity + "#" + link.id + "#" + depth;
            DynamicObject one = shared == null ? null : shared.get(key);
            if (one == null) {
                one = load(target, link.entity, depth - 1);
                if (shared != null) {
                    shared.put(key, one);
                }
            }
            return one;
        }
        if (value instanceof DynamicObject) {
            DynamicObject source = (DynamicObject) value;
            return load(source, source.getDataEntityType().getName(), depth);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection entries = new DynamicObjectCollection(source.getDynamicObjectType(), null);
            for (DynamicObject entry : source) {
                entries.add(load(entry, entry.getDataEntityType().getName(), depth));
            }
            return entries;
        }
        return loaded(value);
    }

    /** A date as the platform loads it: a java.sql.Timestamp. */
    public static Object loaded(Object value) {
        return value instanceof Date && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime()) : value;
    }

    private static final class Link {
        private final String entity;
        private final Object id;

        private Link(String entity, Object id) {
            this.entity = entity;
            this.id = id;
        }
    }
}
