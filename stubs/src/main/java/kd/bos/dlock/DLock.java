// Stand-in for the Kingdee platform class kd.bos.dlock.DLock: a named lock, held in this process (one reentrant lock per key).
package kd.bos.dlock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class DLock implements AutoCloseable {

    private static final Map<String, ReentrantLock> LOCKS = new LinkedHashMap<>();

    private final ReentrantLock lock;

    private DLock(ReentrantLock lock) {
        this.lock = lock;
    }

    public static DLock create(String key) {
        synchronized (LOCKS) {
            return new DLock(LOCKS.computeIfAbsent(key, k -> new ReentrantLock()));
        }
    }

    public void lock() {
        lock.lock();
    }

    public boolean tryLock() {
        return lock.tryLock();
    }

    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        unlock();
    }
}
