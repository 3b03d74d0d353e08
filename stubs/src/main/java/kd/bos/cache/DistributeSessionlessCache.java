// Stand-in for the Kingdee platform type kd.bos.cache.DistributeSessionlessCache: an in-memory key/value map whose entries expire.
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DistributeSessionlessCache {

    /** key -> {value, expiry time in ms} */
    private final Map<String, Object[]> entries = new LinkedHashMap<>();

    DistributeSessionlessCache() {
    }

    public synchronized Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] < System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return entry[0];
    }

    /** Keeps the value for the given number of seconds. */
    public void put(String key, String value, int timeout) {
        put(key, value, timeout, TimeUnit.SECONDS);
    }

    public synchronized void put(String key, String value, int timeout, TimeUnit unit) {
        entries.put(key, new Object[] {value, System.currentTimeMillis() + unit.toMillis(timeout)});
    }
}
