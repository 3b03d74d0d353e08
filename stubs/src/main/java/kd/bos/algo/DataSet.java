// Stand-in for the Kingdee Cosmic interface kd.bos.algo.DataSet: the rows of a query, walked with hasNext/next.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, AutoCloseable {

    @Override
    void close();
}
