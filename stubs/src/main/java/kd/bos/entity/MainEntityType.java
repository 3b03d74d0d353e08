// Stand-in for the Kingdee Cosmic class kd.bos.entity.MainEntityType: the main entity type of a bill; its text is its number.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    @Override
    public String toString() {
        return getName();
    }
}
