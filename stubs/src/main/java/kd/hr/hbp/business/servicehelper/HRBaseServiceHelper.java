// Stand-in for the Kingdee HR platform class kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: reads and writes
// the rows of one entity in the in-memory store (loads and queries give copies; only a save changes the store).
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.host.Store;

public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return select(selectFields, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return select(selectFields, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject queryOne(String selectFields, Object pkOrFilter) {
        QFilter[] filters = pkOrFilter instanceof QFilter[] ? (QFilter[]) pkOrFilter
                : pkOrFilter instanceof QFilter ? new QFilter[]{(QFilter) pkOrFilter}
                : new QFilter[]{new QFilter("id", "=", pkOrFilter)};
        List<DynamicObject> rows = select(selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne("", pk);
    }

    /**
     * The original-array and original-collection reads here return the same full rows as query,
     * unlike the platform, whose original reads give flat rows of just the selected fields.
     */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return query(selectFields, filters, orderBy);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return new DynamicObjectCollection(new DynamicObjectType(entityName), null,
                select(selectFields, filters, orderBy, -1));
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pkOrFilter) {
        return queryOne(selectFields, pkOrFilter);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> rows = select("", filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return query("", filters, orderBy);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query("", new QFilter[]{new QFilter("id", "in", pks)});
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.get(entityName, pk);
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.query(entityName, filters).isEmpty();
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(Object pk) {
        return Store.get(entityName, pk) != null;
    }

    public Object[] save(DynamicObject[] rows) {
        Object[] ids = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ids[i] = saveOne(rows[i]);
        }
        return ids;
    }

    public Object[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject row) {
        return Store.save(rows(row));
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void updateOne(DynamicObject row) {
        saveOne(row);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : Store.query(entityName, filters)) {
            Store.delete(entityName, row.getPkValue());
        }
    }

    public void deleteOne(Object pk) {
        Store.delete(entityName, pk);
    }

    /** A row given as another entity's object is saved under this helper's entity. */
    private DynamicObject rows(DynamicObject row) {
        if (Store.table(row.getDataEntityType().getName()).equals(Store.table(entityName))) {
            return row;
        }
        DynamicObject copy = generateEmptyDynamicObject();
        copy.values().putAll(row.values());
        return copy;
    }

    /** Matching rows (all their fields: a selection does not narrow them), ordered, at most top. */
    private List<DynamicObject> select(String selectFields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = new ArrayList<>(Store.query(entityName, filters));
        if (selectFields != null) {
            for (String field : selectFields.split(",")) {
                String[] parts = field.trim().split("(?i)\\s+as\\s+");
                if (parts.length == 2) {
                    rows.forEach(row -> row.set(parts[1].trim(), row.get(parts[0].trim())));
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(order(orderBy));
        }
        return top >= 0 && rows.size() > top ? rows.subList(0, top) : rows;
    }

    /** "a desc, b asc" -> a comparator on those fields (nulls first). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> result = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> one = Comparator.comparing(row -> (Comparable) comparable(row.get(words[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            result = result.thenComparing(desc ? one.reversed() : one);
        }
        return result;
    }

    private static Comparable<?> comparable(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return new java.math.BigDecimal(value.toString());
        }
        return value instanceof Comparable ? (Comparable<?>) value : value == null ? null : String.valueOf(value);
    }
}
