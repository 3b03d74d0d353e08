// Stand-in for the Kingdee Cosmic HR platform class kd.hr.hbp.common.util.HRDynamicObjectUtils: copies the
// properties of one DynamicObject onto another.
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.<String>emptySet());
    }

    /**
     * Copies every property set on the source except its id and the ignored ones; references are shared, entry
     * rows are copied as new rows (without ids).
     */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProps) {
        for (Map.Entry<String, Object> property : source.values().entrySet()) {
            String name = property.getKey();
            if ("id".equals(name) || ignoreProps.contains(name)) {
                continue;
            }
            Object value = property.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection copies = new DynamicObjectCollection(rows.getDynamicObjectType(), target);
                for (DynamicObject row : rows) {
                    DynamicObject rowCopy = new DynamicObject(row.getDynamicObjectType());
                    copy(row, rowCopy, Collections.<String>emptySet());
                    copies.add(rowCopy);
                }
                value = copies;
            }
            target.set(name, value);
        }
    }
}
