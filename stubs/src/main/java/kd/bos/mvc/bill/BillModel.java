// Stand-in for the Kingdee Cosmic class kd.bos.mvc.bill.BillModel: a form's data model, one DynamicObject held in memory;
// entries are its collections; a changed value is announced to the listening plug-ins (not between beginInit and endInit).
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.host.Store;

public class BillModel implements IDataModel {

    private final MainEntityType mainEntityType;
    private DynamicObject dataEntity;
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, Object> contextVariables = new LinkedHashMap<>();
    private boolean dataChanged;
    private int initLevel;

    public BillModel(String entityId) {
        this.mainEntityType = new MainEntityType(entityId);
        this.dataEntity = new DynamicObject(mainEntityType);
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return mainEntityType;
    }

    /** Loads the bill with this pk from the store (a copy); false when there is none. */
    public boolean load(Object pkId) {
        DynamicObject row = Store.get(mainEntityType.getName(), pkId);
        if (row != null) {
            dataEntity = row;
            dataChanged = false;
        }
        return row != null;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The flag is ignored here and the held object is always returned; on the platform,
     * includeEntry decides whether entry rows are loaded into the result.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        return entry == null ? dataEntity.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    public Object getValue(String key, int rowIndex) {
        DynamicObject row = getEntryRowEntity(entryOrDefault(key), rowIndex);
        return row == null ? null : row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        if (entry == null) {
            change(dataEntity, key, value, 0);
        } else {
            setValue(key, value, getEntryCurrentRowIndex(entry));
        }
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject row = getEntryRowEntity(entryOrDefault(key), rowIndex);
        if (row != null) {
            change(row, key, value, rowIndex);
        }
    }

    private void change(DynamicObject target, String key, Object value, int rowIndex) {
        Object newValue = toValue(target.getDataEntityType().getName(), key, value);
        Object oldValue = target.get(key);
        target.set(key, newValue);
        if (same(oldValue, newValue)) {
            return;
        }
        dataChanged = true;
        if (initLevel == 0) {
            PropertyChangedArgs args = new PropertyChangedArgs(target.getDataEntityType().getProperty(key),
                    new ChangeData[]{new ChangeData(rowIndex, target, oldValue, newValue)});
            for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
                listener.propertyChanged(args);
            }
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(String.valueOf(((DynamicObject) a).getPkValue()),
                    String.valueOf(((DynamicObject) b).getPkValue()));
        }
        return Objects.equals(a, b);
    }

    /** A base-data field (metadata type "basedata" with its "entity") set by id gets the referenced row. */
    private static Object toValue(String entity, String key, Object value) {
        Map<String, Object> meta = propMeta(entity, key);
        Object refEntity = meta.get("entity");
        if (value == null || value instanceof DynamicObject || refEntity == null || !"basedata".equals(meta.get("type"))) {
            return value;
        }
        if (value instanceof Number && ((Number) value).longValue() == 0L) {
            return null;
        }
        DynamicObject ref = Store.get(String.valueOf(refEntity), value);
        if (ref == null) {
            ref = new DynamicObject(new DynamicObjectType(String.valueOf(refEntity)));
            ref.set("id", value);
        }
        return ref;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> props(String entity) {
        Object props = Store.meta(entity).get("props");
        return props instanceof Map ? (Map<String, Object>) props : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> propMeta(String entity, String key) {
        Object meta = props(entity).get(key);
        return meta instanceof Map ? (Map<String, Object>) meta : new HashMap<>();
    }

    /** The entry a field belongs to by the metadata (an entry's fields are the props of its own metadata), or null. */
    private String entryOf(String key) {
        if (props(mainEntityType.getName()).containsKey(key) || dataEntity.containsProperty(key)) {
            return null;
        }
        for (String entry : entryKeys()) {
            if (props(entry).containsKey(key)) {
                return entry;
            }
        }
        return null;
    }

    private String entryOrDefault(String key) {
        String entry = entryOf(key);
        if (entry != null) {
            return entry;
        }
        List<String> entries = entryKeys();
        return entries.isEmpty() ? "entryentity" : entries.get(0);
    }

    private List<String> entryKeys() {
        List<String> entries = new ArrayList<>();
        props(mainEntityType.getName()).forEach((key, meta) -> {
            if (meta instanceof Map && "entry".equals(((Map<?, ?>) meta).get("type"))) {
                entries.add(key);
            }
        });
        dataEntity.values().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection && !entries.contains(key)) {
                entries.add(key);
            }
        });
        return entries;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        int count = getEntryRowCount(entryKey);
        return row != null && row < count ? row : (count == 0 ? -1 : 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    /**
     * No listener hears of the new row here, since this stub only ever raises propertyChanged; the
     * platform model raises its row-added events to the data-model listeners.
     */
    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew().set("seq", rows.size()); // the engine numbers entry rows from 1
        dataChanged = true;
        currentRows.put(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] rows = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        deleteEntryRows(entryKey, new int[]{rowIndex});
    }

    /**
     * Removing rows raises no delete events here, unlike the platform model, which tells its
     * listeners before and after rows are deleted.
     */
    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
                dataChanged = true;
            }
        }
        currentRows.remove(entryKey);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        dataChanged |= !rows.isEmpty();
        rows.clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    @Override
    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    @Override
    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }
}
