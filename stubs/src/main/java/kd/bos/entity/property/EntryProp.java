// Stand-in for the Kingdee Cosmic class kd.bos.entity.property.EntryProp: an entry of an entity, with its rows' type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicProperty {

    private final EntryType itemType;

    public EntryProp(String name) {
        super(name);
        this.itemType = new EntryType(name);
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
