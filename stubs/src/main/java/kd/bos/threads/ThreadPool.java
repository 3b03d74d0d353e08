// Stand-in for the Kingdee platform interface kd.bos.threads.ThreadPool: runs the work it is given.
package kd.bos.threads;

public interface ThreadPool {

    void execute(Runnable work);
}
