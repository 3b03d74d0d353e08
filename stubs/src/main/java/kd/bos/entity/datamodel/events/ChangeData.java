// Stand-in for the Kingdee Cosmic class kd.bos.entity.datamodel.events.ChangeData: one changed value (row, old and new value).
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {

    public ChangeData(int rowIndex, DynamicObject dataEntity, Object oldValue, Object newValue) {
    }
}
