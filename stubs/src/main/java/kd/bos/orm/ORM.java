// Stand-in for the Kingdee Cosmic class kd.bos.orm.ORM: gives new ids from the store's one counter.
package kd.bos.orm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.host.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(DynamicObjectType type) {
        return Store.newId();
    }

    public long genLongId(String entityName) {
        return Store.newId();
    }
}
