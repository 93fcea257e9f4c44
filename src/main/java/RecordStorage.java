import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** holds the record store of the given name; subclasses read and write its records. */
public abstract class RecordStorage {
    private final String name;
    protected RecordStore store;

    protected RecordStorage(String name) {
        this.name = name;
    }

    /** opens the store, creating it when missing; writes the defaults when it is empty, else reads it. */
    protected final void openStore() throws RecordStoreException {
        store = RecordStore.openRecordStore(name, true);
        if (store.getNumRecords() == 0) {
            createDefaultData();
        } else {
            loadData();
        }
    }

    protected final void closeStore() throws RecordStoreException {
        store.closeRecordStore();
        store = null;
    }

    public abstract void loadData();

    public abstract void createDefaultData();
}
