// Stand-in for the Kingdee Cosmic class kd.bos.db.tx.TX: hands out transaction handles that do nothing but
// remember a rollback.
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
