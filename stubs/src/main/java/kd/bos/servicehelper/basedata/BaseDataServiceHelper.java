// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.basedata.BaseDataServiceHelper: the stand-in host
// caches no base data, so there is nothing to clear; the use range of a row is its "useorg".
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static void clearCache(DynamicObject baseData) {
    }

    /** Base data an org may use: rows assigned to that org, or to no org. */
    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        return new QFilter("useorg", "=", orgId).or(QFilter.isNull("useorg"));
    }
}
