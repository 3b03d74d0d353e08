// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.DBServiceHelper: ids come from the host store's counter.
package kd.bos.servicehelper;

import kd.host.Store;

public final class DBServiceHelper {

    private DBServiceHelper() {
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }
}
