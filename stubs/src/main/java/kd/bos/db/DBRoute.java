// Stand-in for the Kingdee Cosmic class kd.bos.db.DBRoute: names a database route; every route reaches the one
// in-memory H2 database of the stand-in host.
package kd.bos.db;

public class DBRoute {

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
