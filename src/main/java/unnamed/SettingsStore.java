package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Provides an interface for fetching and manipulating bytes
 */
public final class SettingsStore {

    private RecordStore store = null;
    
    /**
     * Creates a new instance
     * 
     * @param storeName  the name of the store
     * @param size  the number of records in the store
     */
    public SettingsStore(String storeName, int size) {
        
        int r = 0;
        
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreException e) {
            System.out.println("Constructor: SettingsStore#1");
            System.out.println(e);
            e.printStackTrace();
        }

        try {
            r = store.getNumRecords();
        } catch (RecordStoreNotOpenException e) {
            System.out.println("Constructor: SettingsStore#2");
            System.out.println(e);
            e.printStackTrace();
        }

        // A record count other than size means the store is new or sized differently. It is
        // deleted and refilled with size zero bytes, so every setting reads 0 and falls back to
        // its default.
        if( r != size ) {
            
            // The store is closed first because deleteRecordStore refuses a store that is still
            // open.
            closeStore();
            
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (RecordStoreException e) {
                System.out.println("Constructor: SettingsStore#3");
                System.out.println(e);
                e.printStackTrace();
            }

            try {
                store = RecordStore.openRecordStore(storeName, true);
            } catch (RecordStoreException e) {
                System.out.println("Constructor: SettingsStore#4");
                System.out.println(e);
                e.printStackTrace();
            }

            byte[] buffer = new byte[1];
            buffer[0] = 0x00;
            
            try {
                
                // A fresh store numbers records 1..size in insertion order, matching the indices
                // callers pass.
                for(int i = 0; i < size; i++) {
                    store.addRecord(buffer, 0, 1);
                }
                
            } catch(Exception e) {
                System.out.println("Constructor: SettingsStore#5");
                System.out.println(e);
                e.printStackTrace();
            }

        }

    }

    /**
     * Closes the store
     */
    public final void closeStore() {
        
        try {
            // Each instance opens the store once, so every caller closes it exactly once when
            // done.
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e1) {
            System.out.println("Method: closeStore#1");
            System.out.println(e1);
            e1.printStackTrace();
        } catch (RecordStoreException e1) {
            System.out.println("Method: closeStore#2");
            System.out.println(e1);
            e1.printStackTrace();
        }
        
    }

    /**
     * Fetches a byte from the store
     * 
     * @param i  int with index where byte can be found
     * @return byte, or 0 on error
     */
    public final byte readByte(int i) {
        
        byte[] buffer;
        
        try {
            buffer = store.getRecord(i);
        } catch (Exception e) {
            System.out.println("Method: getByte");
            System.out.println(e);
            e.printStackTrace();
            // Returns 0 on any error, which callers treat as unset.
            return 0x00;
        }

        return buffer[0];
        
    }

    /**
     * Stores a byte in the store at given index.
     * 
     * @param value  byte with value to set
     * @param index  int with index where the byte can be found
     */
    public final void writeByte(byte value, int index) {
        
        byte[] buffer = new byte[1];
        
        buffer[0] = value;
        
        try {
            // The record at index must already exist. Errors are only logged.
            store.setRecord(index, buffer, 0, 1);
        } catch (Exception e) {
            System.out.println("Method: setByte");
            System.out.println(e);
            e.printStackTrace();
        }
        
    }
    
}
