// Stand-in for the Kingdee Cosmic class kd.bos.db.tx.TXHandle: opens and closes nothing; a rollback mark undoes nothing.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
