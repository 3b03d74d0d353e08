// Stand-in for the Kingdee Cosmic class kd.bos.db.tx.TXHandle: opens and closes nothing; remembers a rollback mark.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
