/*
 * Reads and writes the app's settings, all kept in the single row with _id 1 of the setting table.
 * Access goes through FormulaProvider's content URI rather than the database directly. The class
 * also supplies the SQL that DatabaseHelper runs to create that table and seed the row. Each
 * getter falls back to a default when the row or provider is unavailable. Each setter only
 * updates, so it returns false when row 1 is missing or the call fails, and errors are logged
 * through ErrorLogger, never thrown.
 */
package com.kk.formula.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.kk.formula.stats.ErrorLogger;

/**
 * Access methods for the setting table
 */
public class SettingStore {
    public static final String TABLE_NAME = "setting";
    private static final String COL_ID = "_id";
    public static final String COL_SDCARD_PATH = "sdcard_path";
    public static final String COL_LEARN_PHASE = "learn_phase";
    public static final String COL_RECORD_HISTORY = "record_history";

    /**
     * Column order here fixes the positional VALUES of INSERT_DEFAULT_SQL: _id, learn_phase,
     * record_history, sdcard_path.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME
            + "\"( " + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_LEARN_PHASE + " INTEGER, "
            + COL_RECORD_HISTORY + " INTEGER, "
            + COL_SDCARD_PATH + " TEXT)";
    /**
     * Seeds row 1 with learn phase 0, history recording on, and the external storage path, which
     * is read once when this class is first loaded.
     */
    public static final String INSERT_DEFAULT_SQL = "INSERT INTO \""
            + TABLE_NAME + "\" " + "VALUES (1, 0, 1, " + "\""
            + getExternalPath() + "\")";


    /**
     * Get sdcard path, falling back to the external storage path
     */
    public static String getSdcardPath(Context context) {
        String path = "";
        Cursor c = null;
        try {
            String[] select = new String[]{COL_SDCARD_PATH};
            // The projection and selection are fixed, so only row 1 is read.
            c = context.getContentResolver().query(FormulaProvider.SETTING_URI,
                    select, "_id=1", null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                path = c.getString(c.getColumnIndex(COL_SDCARD_PATH));
            }
        } catch (Exception e) {
            StackTraceElement st = new Throwable(). getStackTrace()[0];
            ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
        } finally {
            if (null != c) {
                c.close();
            }
        }
        // An empty stored path, a missing row or a failed query all fall back to the current
        // external storage directory.
        if (TextUtils.isEmpty(path)) {
            path = getExternalPath();
        }
        return path;
    }

    /**
     * Set sdcard path
     */
    public static boolean setSdcardPath(Context context, String path) {
        boolean result = false;
        // An empty or null path is rejected without calling the provider.
        if (!TextUtils.isEmpty(path)) {
            ContentValues values = new ContentValues();
            values.put(COL_SDCARD_PATH, path);
            int count = 0;
            try {
                count = context.getContentResolver().update(FormulaProvider.SETTING_URI, values,
                        "_id=1", null);
            } catch (Exception e) {
                StackTraceElement st = new Throwable(). getStackTrace()[0];
                ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
            }
            // Success means at least one row changed; update never inserts, so a missing row 1
            // gives false.
            if (count > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Get external storage path
     */
    private static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Get learn phase, -1 if unavailable
     */
    public static int getLearnPhase(Context context) {
        // -1 marks an unavailable phase; the seeded row holds 0, which setLearnPhase cannot write
        // back.
        int result = -1;
        Cursor c = null;
        try {
            String[] projection = new String [] {COL_LEARN_PHASE};

            c = context.getContentResolver().query(FormulaProvider.SETTING_URI, projection, "_id=1", null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                result = c.getInt(c.getColumnIndex(COL_LEARN_PHASE));
            }
        } catch (Exception e) {
            StackTraceElement st = new Throwable(). getStackTrace()[0];
            ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Set learn phase; only phases 1 to 3 are accepted
     */
    public static boolean setLearnPhase(Context context, int phase) {
        // Only 1, 2 or 3 reach the provider; for example, 0 or 4 returns false at once.
        if (phase == 1 || phase == 2 || phase == 3) {
            ContentValues values = new ContentValues();
            values.put(COL_LEARN_PHASE, phase);
            int count = 0;
            try {
                count = context.getContentResolver().update(FormulaProvider.SETTING_URI, values, "_id=1", null);
            } catch (Exception e) {
                StackTraceElement st = new Throwable(). getStackTrace()[0];
                ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
            }
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Whether history recording is enabled
     */
    public static boolean isRecordHistory(Context context) {
        // Starts at 1 so that recording stays enabled when the row cannot be read; any stored
        // value above 0 counts as on.
        int result = 1;
        Cursor c = null;
        try {
            String[] select = new String[]{COL_RECORD_HISTORY};
            c = context.getContentResolver().query(FormulaProvider.SETTING_URI,
                    select, "_id=1", null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                result = c.getInt(c.getColumnIndex(COL_RECORD_HISTORY));
            }
        } catch (Exception e) {
            StackTraceElement st = new Throwable(). getStackTrace()[0];
            ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return result > 0;
    }

    /**
     * Set record history
     */
    public static boolean setRecordHistory(Context context, boolean isRecord) {
        // Stored as 1 or 0, matching the greater-than-zero test in isRecordHistory.
        int value = isRecord? 1: 0;
        ContentValues values = new ContentValues();
        values.put(COL_RECORD_HISTORY, value);
        int count = 0;
        try {
            count = context.getContentResolver().update(FormulaProvider.SETTING_URI, values, "_id=1", null);
        } catch (Exception e) {
            StackTraceElement st = new Throwable(). getStackTrace()[0];
            ErrorLogger.log(st.getFileName()+":"+st.getLineNumber(), e.toString());
        }
        return count > 0;
    }
}
