// Stand-in for the Kingdee Cosmic interface kd.bos.entity.datamodel.IDataModelChangeListener: hears a field's value change.
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public interface IDataModelChangeListener {

    void propertyChanged(PropertyChangedArgs e);
}
