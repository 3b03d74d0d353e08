// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.BusinessDataServiceHelper: loads rows of the in-memory store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).query(selectFields, filters);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return new HRBaseServiceHelper(entityName).query(selectFields, filters, orderBy);
    }

    /** One page (pageIndex from 0) of the matching rows in order. */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy,
            int pageIndex, int pageSize) {
        // Every matching row is loaded and then sliced in memory, whereas the platform pages
        // inside its database query.
        List<DynamicObject> rows = java.util.Arrays.asList(load(entityName, selectFields, filters, orderBy));
        int from = Math.min(rows.size(), pageIndex * pageSize);
        return rows.subList(from, Math.min(rows.size(), from + pageSize)).toArray(new DynamicObject[0]);
    }
}
