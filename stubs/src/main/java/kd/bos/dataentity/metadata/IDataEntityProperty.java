// Stand-in for the Kingdee Cosmic interface kd.bos.dataentity.metadata.IDataEntityProperty: one property of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataEntityProperty {

    String getName();

    int getOrdinal();

    Object getValue(DynamicObject dataEntity);
}
