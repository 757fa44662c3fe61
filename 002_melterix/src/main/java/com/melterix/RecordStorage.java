/*
 * Wraps one MIDP record store whose payload is kept in record 1: opening creates the store if
 * needed, reads and writes always target record 1, and close releases it. RMS exceptions are
 * caught and turned into a null store, null data, false or 0, so callers see failure only through
 * those results. Static helpers list, count and delete stores by name, including a bulk delete
 * that keeps one name.
 */
package com.melterix;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {
    /**
     * Null when opening failed or after close; every instance method checks it before touching the
     * store.
     */
    private RecordStore store = null;

    public RecordStorage(String name) {
        this(name, true);
    }

    /**
     * The flag goes to openRecordStore; the public constructor always passes true, so a missing
     * store is created. Any RecordStoreException leaves store null.
     */
    private RecordStorage(String name, boolean create) {
        try {
            this.store = null;
            this.store = RecordStore.openRecordStore(name, create);
        } catch (RecordStoreFullException ex) {
            this.store = null;
        } catch (RecordStoreNotOpenException ex) {
            this.store = null;
        } catch (RecordStoreException ex) {
            this.store = null;
        }

    }

    /**
     * Returns null when the store is not open or has no record 1, since InvalidRecordIDException
     * is a RecordStoreException.
     */
    public final byte[] readRecord() {
        try {
            if (this.store == null) {
                return null;
            } else {
                return this.store.getRecord(1);
            }
        } catch (RecordStoreException ex) {
            return null;
        }
    }

    /**
     * setRecord throws InvalidRecordIDException while record 1 does not exist yet, and the data is
     * then appended, which in an empty store becomes record 1. Other failures are dropped
     * silently. data must not be null.
     */
    public final void writeRecord(byte[] data) {
        if (this.store != null) {
            try {
                this.store.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException ex) {
                try {
                    this.store.addRecord(data, 0, data.length);
                } catch (RecordStoreException ex2) {
                }
            } catch (RecordStoreException ex) {
            }
        }
    }

    /**
     * True only when an open store was closed. The field is then cleared, so a second call returns
     * false. A failed close keeps the field set.
     */
    public final boolean close() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
                this.store = null;
                return true;
            } catch (RecordStoreException ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True gives the space still free, false the bytes this store uses; a store that is not open
     * gives 0.
     */
    public final int getSizeBytes(boolean isDataBlock) {
        int s = 0;
        // A store that failed to open has no size.
        if (this.store == null) return s;

        try {
            if (isDataBlock) {
                s = this.store.getSizeAvailable();
            } else {
                s = this.store.getSize();
            }
        } catch (RecordStoreNotOpenException ignore) {
        }

        return s;
    }

    static void deleteStore(String store) {
        try {
            RecordStore.deleteRecordStore(store);
        } catch (RecordStoreException ex) {
        }

    }

    /**
     * The name list is read once up front. The catch sits outside the loop, so the first failed
     * delete stops it and the remaining stores stay.
     */
    public static void deleteOtherStores(String exclude) {
        String[] tmp;
        int count = countNames(tmp = listStores());

        try {
            for (int i = 0; i < count; ++i) {
                if (!tmp[i].equals(exclude)) {
                    RecordStore.deleteRecordStore(tmp[i]);
                }
            }
        } catch (Exception ex) {
        }

    }

    protected static String[] listStores() {
        return RecordStore.listRecordStores();
    }

    /**
     * listRecordStores returns null when no stores exist, which counts as 0.
     */
    protected static int countNames(String[] value) {
        return value != null ? value.length : 0;
    }

    protected static int countStores() {
        return countNames(listStores());
    }
}
