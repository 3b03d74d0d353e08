// Stand-in for the Kingdee platform class kd.bos.threads.ThreadPools: its pools run the work at once, on the caller's thread.
package kd.bos.threads;

public class ThreadPools {

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return Runnable::run;
    }
}
