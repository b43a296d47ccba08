/*
 * Owns the SQLite database that holds the app's settings and wraps its insert, query, update,
 * delete and replace calls. Each caught failure is logged through ErrorLogger and turned into a
 * neutral result (0 or null) instead of an exception. onCreate builds the setting table and seeds
 * its single row from SettingStore's SQL. FormulaProvider keeps one instance and routes every
 * content request through these wrappers, each of which opens the database on demand via
 * getWritableDatabase or getReadableDatabase.
 */
package com.kk.formula.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.kk.formula.stats.ErrorLogger;
import com.kk.formula.util.DebugGuard;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final String TAG = DatabaseHelper.class.getSimpleName();
    private Context context;

    public static final String DB_NAME = "Formula.db";
    public static final int DB_VERSION = 1;

    /**
     * Shared by every query call; setTables runs at the start of each call, so the table the
     * caller names is the one queried.
     */
    private SQLiteQueryBuilder queryBuilder;

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.queryBuilder = new SQLiteQueryBuilder();
    }

    /**
     * Runs only for a new database file: it creates the table, then seeds row _id 1, the row every
     * SettingStore accessor selects.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SettingStore.CREATE_TABLE_SQL);
        sqLiteDatabase.execSQL(SettingStore.INSERT_DEFAULT_SQL);
    }

    /**
     * Version 1 is the only version, so case 1 needs no steps; any other old version is passed to
     * DebugGuard.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            context.deleteDatabase(DB_NAME);
        } else {
            Log.w(TAG, "onUpgrade: oldVersion:" + oldVersion + " newVersion:" + newVersion);
            switch (oldVersion) {
                case 1:
                    break;
                default:
                    DebugGuard.failIfDebuggableCode(oldVersion);
                    break;
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades are not migrated; the database file is deleted along with all stored
        // settings.
        context.deleteDatabase(DB_NAME);
    }

    /**
     * Returns the row id, -1 when SQLiteDatabase.insert reports failure, or 0 when opening or
     * inserting throws.
     */
    public long insert(String tableName, ContentValues values) {
        long id = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            id = db.insert(tableName, null, values);
        } catch (Exception e) {
            // A Throwable created here has this catch block as its first frame, so the tag names
            // this file and position, not the SQLite call that failed.
            StackTraceElement st = new Throwable(). getStackTrace()[0];
            ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
        }
        return id;
    }

    public Cursor query(String tableName, String[] projection,
                        String selection, String[] selectionArgs, String groupBy,
                        String having, String sortOrder, String limit) {
        Cursor cursor = null;
        // The database is opened outside the try, so an open failure reaches the caller; only a
        // failing query is logged and returns null.
        SQLiteDatabase db = getReadableDatabase();
        queryBuilder.setTables(tableName);
        try {
            cursor = queryBuilder.query(db, projection, selection,
                    selectionArgs, groupBy, having, sortOrder, limit);
        } catch (Exception e) {
            StackTraceElement st = new Throwable(). getStackTrace()[0];
            ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
        }
        return cursor;
    }

    public int delete(String tableName, String whereClause,
                      String[] whereArgs) {
        int result = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Returns the number of rows deleted, or 0 on an exception, which looks the same as
            // matching nothing; update follows the same rule.
            result = db.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            StackTraceElement st = new Throwable(). getStackTrace()[0];
            ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
        }
        return result;
    }

    public int update(String tableName, ContentValues values,
                      String whereClause, String[] whereArgs) {
        int result = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            result = db.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            StackTraceElement st = new Throwable(). getStackTrace()[0];
            ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
        }
        return result;
    }

    public long replace(String tableName, ContentValues values) {
        long id = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Inserts, or on a primary-key conflict such as a repeated _id replaces the existing
            // row.
            id = db.replace(tableName, null, values);
        } catch (Exception e) {
            StackTraceElement st = new Throwable(). getStackTrace()[0];
            ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
        }
        return id;
    }

    private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still exposes the column names, so getColumnIndex shows
            // whether the column exists; any error gives false.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
                    null);
            if (cursor != null) {
                result = cursor.getColumnIndex(columnName) != -1;
            }
        } catch (Exception e) {
            StackTraceElement st = new Throwable(). getStackTrace()[0];
            ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
