/* Stand-in of the platform for running here: a transaction; a rollback puts the store back as it was when it began. */
package kd.bos.db.tx;

import standin.Store;

public class TXHandle implements AutoCloseable {

    private final Object snapshot = Store.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(snapshot);
        }
    }
}
