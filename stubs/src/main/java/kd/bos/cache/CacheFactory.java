// Stand-in for the Kingdee platform class kd.bos.cache.CacheFactory: hands out in-memory caches, one per region.
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    private static final TempFileCache TEMP_FILES = new TempFileCache();

    /**
     * In this stub, regions live only in this JVM's memory, unlike the platform's distributed
     * cache.
     */
    private final Map<String, DistributeSessionlessCache> regions = new LinkedHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public synchronized DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return regions.computeIfAbsent(region, k -> new DistributeSessionlessCache());
    }

    public TempFileCache getTempFileCache() {
        return TEMP_FILES;
    }
}
