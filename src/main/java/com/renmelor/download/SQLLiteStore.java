package com.renmelor.download;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 Utility class to store records in persistent storage in SQLLite database
 */
public class SQLLiteStore {
    /**
     * File name of the SQLite database that SQLiteOpenHelper creates and opens.
     */
    private static final String storageName   = "dclib";

    /**
     * One table with one BLOB per row. Each row packs several virtual records.
     */
    private static final String SQL_TABLE_NAME = "dctable";
    private static final String SQL_TABLE_COL_ID = "id";
    private static final String SQL_TABLE_COL_DATA = "data";

    /**
     * These statics are shared working state between locateRecord and its callers. Every public
     * call overwrites them.
     */
    private static DatabaseHelper dbHelper = null;
    private static SQLiteDatabase recordStore = null;
    /**
     * Blob of the current physical row, a run of chunks, each [subID][length high byte][length low
     * byte][data]. locateRecord leaves index on the matching chunk's subID byte, or at
     * buffer.length when there is no match.
     */
    private static byte[] buffer = null;
    private static int index = -1;
    private static int physicalID = -1;
    private static int subID = -1;
    private static boolean found = false;
    private static Activity activity = null;
    private static final byte dummyArray[] = new byte[0];


    private static class DatabaseHelper extends SQLiteOpenHelper {

        private DatabaseHelper(Context context) {
            // The version comes from getVersionCode. Raising it makes the next open run onUpgrade.
            super(context, storageName, null, getVersionCode());
        }

        @Override public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE "+ SQLLiteStore.SQL_TABLE_NAME +
                    " (id INTEGER PRIMARY KEY AUTOINCREMENT,data BLOB);");
        }

        @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Logging.DEBUG_OUT("\n onUpgrade ***** oldVersion:" + oldVersion + " newVersion:" + newVersion);
            // Every version change drops the table, so all saved records are lost.
            db.execSQL("DROP TABLE IF EXISTS " + SQLLiteStore.SQL_TABLE_NAME);
            onCreate(db);
        }

        @Override
        public void onOpen (SQLiteDatabase db) {
            super.onOpen(db);
        }

        private static DatabaseHelper instance = null;
        public static DatabaseHelper GetInstance() {
            if(instance == null) {
                // Lazy Initialization (If required then only)
                instance = new DatabaseHelper(activity);
            }
            return instance;
        }
        public static void CleanReference() {
            instance = null;
        }
    }

    public static void InitRMSInstance(Activity mainContext) {
        // Clearing the cached helper makes the next access build a new one bound to mainContext.
        DatabaseHelper.CleanReference(); dbHelper = null;
        activity = mainContext;
    }

    // Version code shall be updated everytime we change underlying database structures!!!
    public static int getVersionCode() {
        // Changing this value drops every stored record through onUpgrade.
        return 100;
    }

    /**
     * Stores newData as virtual record virtualId inside its shared physical row. Errors are logged
     * and swallowed. The 16-bit length field limits newData to 65535 bytes.
     */
    public static void saveRecord(int virtualId, byte[] newData) {
        try {
            locateRecord(virtualId, true);
            if (buffer == null) {
                if (3+newData.length > getSizeAvailable())
                    Logging.DEBUG_OUT("saveRecord::Not enough free space to create the new record!");
                else
                    // The physical record does not exist, and needs to be created
                    Logging.DEBUG_OUT("saveRecord::creating physical record " + physicalID);

                // A new row holds a single chunk, e.g. 5 data bytes give an 8-byte blob.
                buffer = new byte[3+newData.length];
                buffer[0] = (byte)subID;
                buffer[1] = (byte)(newData.length>>8);
                buffer[2] = (byte)(newData.length & 0xFF);
                System.arraycopy(newData, 0, buffer, 3, newData.length);
                setRecord(physicalID, buffer, 0, buffer.length);

            } else {
                int len = 0;
                // index at buffer.length means the subID is absent, so len stays 0 and the grow
                // branch appends a fresh chunk.
                if (index < buffer.length)
                    len = ((buffer[index+1] & 0xFF) << 8) | (buffer[index+2] & 0xFF);

                if (found && len == newData.length) {
                    // The physical and virtual records exists, and has the same size: overwrite new data
                    Logging.DEBUG_OUT("saveRecord::old record has the same size as new record. Overwriting...");

                    // Skip the 3-byte header and overwrite the data in place. The blob length is
                    // unchanged.
                    index += 3;
                    System.arraycopy(newData, 0, buffer, index, newData.length);
                    setRecord(physicalID, buffer, 0, buffer.length);

                } else if (len > newData.length) {
                    // The physical record already exists and the New Data is smaller
                    // shrink the record
                    Logging.DEBUG_OUT("saveRecord::new records is smaller than old record.");

                    index++; // skip the subID
                    // Now set the new length
                    buffer[index++] = (byte)(newData.length >> 8);
                    buffer[index++] = (byte)(newData.length & 0xFF);

                    // write new bytes
                    System.arraycopy(newData, 0, buffer, index, newData.length);

                    // Trim, if necessary
                    System.arraycopy(buffer, index+len,
                                     buffer,
                                     index+newData.length,
                                     buffer.length - index - len);

                    // Example: a 20-byte blob whose chunk held 8 data bytes, saved with 5 bytes,
                    // is stored as 17 bytes. The leftover tail at the end of the array is dropped
                    // because setRecord copies only this prefix.
                    setRecord(physicalID, buffer, 0, buffer.length - len + newData.length);

                } else {
                    if (!found) {
                        // The physical records exists, but the virtual record does not. Require creation from the new data
                        Logging.DEBUG_OUT("saveRecord::The physical records exists, but the virtual record does not. Creating...");
                    } else {
                        // The record exists but it's smaller than the new one. We must first grow the record, and then copy
                        Logging.DEBUG_OUT("saveRecord::The virtual record exists but it's smaller than the new one. Growing the record...");
                    }

                    // Example: a 10-byte blob with a 4-byte chunk grown to 6 bytes gives 12.
                    // Appending a missing 6-byte chunk gives 10 + 6 + 3 = 19.
                    int newSize = (buffer.length + newData.length) - len;
                    if (!found)
                        newSize+=3;

                    if (newSize-buffer.length > getSizeAvailable())
                        Logging.DEBUG_OUT("saveRecord::Not enough free space to create the new record!");

                    // For a new chunk, index equals buffer.length, so the whole old blob is copied
                    // and the chunk is appended at the end.
                    byte[] tempArray = new byte[newSize];
                    // Copy the first part
                    System.arraycopy(buffer, 0, tempArray, 0, index);
                    // add the subID and length (16bits)
                    tempArray[index++] = (byte)subID;
                    tempArray[index++] = (byte)(newData.length >> 8);
                    tempArray[index++] = (byte)(newData.length & 0xFF);

                    // copy new data
                    System.arraycopy(newData, 0, tempArray, index, newData.length);

                    // A missing chunk was appended at the end, so there is no tail to copy.
                    if (found) {
                        // Copy the rest of the data
                        System.arraycopy(buffer, index+len,
                                         tempArray, index+newData.length,
                                         buffer.length-(index+len));
                    }
                    setRecord(physicalID, tempArray, 0, tempArray.length);
                }
            }
            // The database is closed after each save; locateRecord reopens it on the next call.
            closeRecordStore();
        } catch (Exception e) {
            Logging.DEBUG_OUT("saveRecord::Exception, e.msg: " + e.getMessage());
        }
    }

    /**
     * Returns a copy of the record's data, or null when the row or chunk is missing or any
     * exception occurs.
     */
    public static byte[] loadRecord(int virtualId) {
        Logging.DEBUG_OUT("loadRecord::loading virtualId: " + virtualId);

        try {
            locateRecord(virtualId, false);
            if (found) {
                Logging.DEBUG_OUT("loadRecord::record found at physical ID: " + physicalID);
                // Now get the record length in 16bits and return new array
                int len = ((buffer[index+1] & 0xFF) << 8) | (buffer[index+2] & 0xFF);
                byte[] tempArray = new byte[len];
                System.arraycopy(buffer, index+3, tempArray, 0, len);
                closeRecordStore();
                return tempArray;
            } else {
                // Record not found
                closeRecordStore();
                Logging.DEBUG_OUT("loadRecord::record not found.");
            }
        } catch (Exception e) {
            Logging.DEBUG_OUT("loadRecord::Exception, e.msg: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reports SQLite's maximum database size, not free space, or -1 if opening fails.
     */
    public static long getRecordSizeAvailable() {
        long retval = -1;
        try {
            dbHelper = DatabaseHelper.GetInstance();
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            retval = database.getMaximumSize();
            database.close();
        } catch (Exception e) {
            Logging.DEBUG_OUT("getRecordSizeAvailable::Exception, e.msg: " + e.getMessage());
        }
        return retval;
    }


    //--------------------------------------------------------------------------------------------

    private static void locateRecord(int virtualId, boolean createIfNonExistant) {
        found = true;
        // Ten virtual IDs share each level. Example: virtualId 23 maps to row 4, subID 2, and IDs
        // 0..9 map to rows 1..10 with subID 0.
        physicalID = (virtualId % getMaxRecords())+1;
        // After the byte cast, subID still equals buffer[index] past 127 because both are
        // sign-extended. IDs 2560 apart land on the same row and subID.
        subID = (byte)(virtualId / getMaxRecords());
        String selectQuery = "SELECT " + SQL_TABLE_COL_DATA + " FROM " + SQL_TABLE_NAME + " WHERE " +
                SQL_TABLE_COL_ID + " = " + String.valueOf(physicalID) + ";";

        dbHelper = DatabaseHelper.GetInstance();
        recordStore = dbHelper.getWritableDatabase();
        Cursor c = null;
        // Reset before the early return so callers never see a stale offset.
        index = 0;

        if(createIfNonExistant) { // Creating new records
            int recId = getNumRecords();
            // Row ids are taken to run 1..row count. Empty rows are inserted up to physicalID
            // because setRecord only updates and would change nothing on a missing row.
            for (int i = recId+1; i <= physicalID; i++) { // Create only new Physical Records
                ContentValues values = new ContentValues(1);
                values.put(SQL_TABLE_COL_DATA, dummyArray);
                recordStore.beginTransaction();
                try {
                    recordStore.insert(SQL_TABLE_NAME, "", values);
                    recordStore.setTransactionSuccessful();
                }
                finally {
                    recordStore.endTransaction();
                }
            }
        } else { // Accessing existing records
            // Reading never creates rows. A row beyond the current count means not found.
            if(getNumRecords() < physicalID) {
                found = false;
                // We are trying to access a record that doesnt exist
                return;
            }
        }

        // Fetch the DB row of the physical record
        recordStore.beginTransaction();
        try {
            c = recordStore.rawQuery(selectQuery,null);
            c.moveToFirst();
            buffer = c.getBlob(0);
            c.close();
            recordStore.setTransactionSuccessful();
        }
        finally {
            recordStore.endTransaction();
        }


        if (buffer == null) {
            found = false;
        } else {
            // Hop from header to header using each chunk's 16-bit length until the subID matches
            // or the blob ends.
            while (index < buffer.length) {
                if (buffer[index] == subID) {
                    // Found it
                    break;
                } else {
                    // We must find the length to jump to the next chunk.
                    int len = ((buffer[index+1] & 0xFF) << 8) | (buffer[index+2] & 0xFF);
                    index += 3; // now we point to the sub record's start
                    index += len; // now we point to the following sub-record
                }
            }
            // If we got out of the loop without subID found, then buffer.length <= index
            found = (index < buffer.length);
        }
    }
    /**
     * Number of physical rows. Changing it remaps every existing virtual ID to a different row and
     * subID.
     */
    public static final byte getMaxRecords() {
        return 10;
    }

    /**
     * Counts rows by fetching them all. Callers rely on this equalling the highest row id.
     */
    private static int getNumRecords() {
        recordStore.beginTransaction();
        try {
            Cursor c = recordStore.rawQuery("SELECT * FROM "+SQL_TABLE_NAME+";", null);
            int numRows = c.getCount();
            c.close();
            recordStore.setTransactionSuccessful();
            return numRows;
        }
        finally {
            recordStore.endTransaction();
        }
    }

    /**
     * This is the database's size ceiling, not the space left.
     */
    private static long getSizeAvailable() {
        return recordStore.getMaximumSize();
    }

    /**
     * Copies only numBytes so the stored blob can be shorter than the working array, as in the
     * shrink case.
     */
    private static void setRecord(int recordId, byte[] newData, int offset, int numBytes)  {
        byte[] b = new byte[numBytes];
        System.arraycopy(newData, offset, b, 0, numBytes);
        ContentValues values = new ContentValues(1);
        values.put(SQL_TABLE_COL_DATA, b);
        recordStore.beginTransaction();

        try {
            recordStore.update(SQL_TABLE_NAME, values, "id = " + String.valueOf(recordId), null);
            recordStore.setTransactionSuccessful();
        }
        finally {
            recordStore.endTransaction();
        }
    }

    private static void closeRecordStore() {
        // Closes the shared handle. recordStore must not be used again until locateRecord reopens
        // it.
        recordStore.close();
    }
}
