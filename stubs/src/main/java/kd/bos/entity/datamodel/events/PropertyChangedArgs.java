// Stand-in for the Kingdee Cosmic class kd.bos.entity.datamodel.events.PropertyChangedArgs: a field's value changed.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs {

    private final IDataEntityProperty property;

    public PropertyChangedArgs(IDataEntityProperty property, ChangeData[] changeSet) {
        this.property = property;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }
}
