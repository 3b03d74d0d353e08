// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.entity.DataEntityState: which properties changed.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {

    private final DynamicObject owner;
    private final Set<String> changed = new LinkedHashSet<>();
    private boolean bizChanged;

    DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    void changed(String name) {
        changed.add(name);
    }

    public List<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> result = new ArrayList<>();
        for (IDataEntityProperty property : owner.getDataEntityType().getProperties()) {
            if (changed.contains(property.getName())) {
                result.add(property);
            }
        }
        return result;
    }

    public void setBizChanged(int ordinal, boolean bizChanged) {
        IDataEntityProperty property = owner.getDataEntityType().getProperties().get(ordinal);
        if (bizChanged) {
            changed.add(property.getName());
        } else {
            changed.remove(property.getName());
        }
    }

    public void setBizChanged(boolean bizChanged) {
        this.bizChanged = bizChanged;
    }

    public void setPushChanged(boolean pushChanged) {
        // nothing is pushed between bills here
    }

    public boolean getDataEntityDirty() {
        return bizChanged || !changed.isEmpty();
    }

    /** Marks the object as loaded from the database: what was set so far is no change. */
    public void setFromDatabase(boolean fromDatabase) {
        changed.clear();
    }
}
