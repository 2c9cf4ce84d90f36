/*
 * Opens the local message database once per process and keeps static readable and writable handles
 * for the rest of the app. load must run before getReadableDB or getWriteableDB, which otherwise
 * return null. onCreate builds the four message tables in a single transaction. unload closes the
 * helper through release, and a later load creates a new helper and fresh handles.
 */
package com.soltera.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltera.utils.LogUtils;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Assigned only in init; the getters hand these out without opening anything themselves.
     */
    private static SQLiteDatabase readableDB = null;
    private static SQLiteDatabase writeableDB = null;

    private static DbHelper helper = null;

    /**
     * Private, so every instance comes from init and the static handles always belong to the
     * current helper.
     */
    private DbHelper(Context context) {
        super(context, DbConstants.DB_NAME, null, DbConstants.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The transaction makes table creation all or nothing: if any execSQL throws,
        // setTransactionSuccessful is skipped and none of the tables are kept.
        db.beginTransaction();
        try {
            db.execSQL(DbConstants.CREATE_MESSAGE_PRIVATE);
            db.execSQL(DbConstants.CREATE_MESSAGE_LIKE);
            db.execSQL(DbConstants.CREATE_MESSAGE_COMMENT);
            db.execSQL(DbConstants.CREATE_MESSAGE_SYSTEM);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static SQLiteDatabase getReadableDB() {
        return readableDB;
    }

    public static SQLiteDatabase getWriteableDB() {
        return writeableDB;
    }

    /**
     * The check here runs under the class lock, so concurrent first calls create only one
     * helper and see both handles set.
     */
    public synchronized static void load(Context context) {
        LogUtils.showLog("DB load");
        if (helper == null) {
            init(context);
        }
    }

    private synchronized static void init(Context context) {
        LogUtils.showLog("DB init");
        if (helper == null) {
            helper = new DbHelper(context);
            // The first of these calls opens the database file and runs onCreate when the file is
            // new.
            readableDB = helper.getReadableDatabase();
            writeableDB = helper.getWritableDatabase();
        }
    }

    /**
     * The unsynchronized check only skips the lock when nothing is loaded; release repeats it
     * under the class lock.
     */
    public static void unload() {
        if (helper != null) {
            release();
        }
    }

    private synchronized static void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
