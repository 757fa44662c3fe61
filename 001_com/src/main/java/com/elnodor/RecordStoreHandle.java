/*
 * Wraps one MIDP record store, opened and created if absent in the constructor, and turns each
 * store failure into a null, false or 0 result instead of an exception. Callers open a handle, do
 * one read, write or size query and then close it. After closeStore or a failed open, every method
 * finds no store and returns its empty result.
 */
package com.elnodor;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHandle {
    //  РМС хранилище с данными
    private RecordStore store = null;

    public RecordStoreHandle(String string) {
        try {
            store = null;
            // Any failure leaves store null, which every other method checks first.
            store = RecordStore.openRecordStore(string, true);
        } catch (RecordStoreFullException rsfullexception) {
            store = null;
        } catch (RecordStoreNotOpenException rsnotexception) {
            store = null;
        } catch (RecordStoreException rsexception) {
            store = null;
        }
    }

    /**
     * Returns null when no store is open, the id does not exist or the read fails.
     */
    public final byte[] readRecord(int recordId) {
        try {
            if (store == null)
                return null;
            byte data[] = null;
            data = store.getRecord(recordId);
            return data;
        } catch (RecordStoreException rsexception) {
            return null;
        }
    }

    public final boolean writeRecord(int recordId, byte data[]) {
        if (store != null) {
            try {
                // An existing record is overwritten; when no record has that id the data is
                // appended with addRecord, whose new id may differ from recordId.
                store.setRecord(recordId, data, 0, data.length);
            } catch (InvalidRecordIDException invalidId) {
                try {
                    store.addRecord(data, 0, data.length);
                } catch (RecordStoreException rsexception) {
                    return false;
                }
            } catch (RecordStoreException rsexception) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public final boolean closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
                // Clearing the field makes a second close return false.
                store = null;
                return true;
            } catch (RecordStoreException rsexception) {
                return false;
            }
        } else {
            return false;
        }
    }

    public final int storeSize(boolean flag) {
        int i = 0;
        try {
            // A closed store, or one that failed to open, yields 0.
            if (store != null)
                i = flag ? store.getSizeAvailable() : store.getSize();
        } catch (RecordStoreNotOpenException rsnotexception) {
        }
        return i;
    }

    static void deleteStore(String string) {
        try {
            // Failures, such as a store that does not exist, are ignored.
            RecordStore.deleteRecordStore(string);
        } catch (RecordStoreException rsexception) {
        }
    }
}
