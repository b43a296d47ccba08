package com.kk.formula.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.formula.util.DebugGuard;

/**
 * Content Provider
 */
public class FormulaProvider extends ContentProvider {

    //Authority
    private static final String AUTHORITY = "com.kk.formula";
    //Base uri
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/");
    //Setting uri
    public static final Uri SETTING_URI = Uri.parse(BASE_URI.toString() + SettingStore.TABLE_NAME);

    /**
     * Matches only the bare setting path; a URI with an id appended, like the ones insert returns,
     * does not match and yields NO_MATCH.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int SETTING_CODE = 1;
    //DB helper
    private static volatile DatabaseHelper dbHelper;

    static {
        uriMatcher.addURI(AUTHORITY, SettingStore.TABLE_NAME, SETTING_CODE);
    }

    @Override
    public boolean onCreate() {
        // The helper is static, so the first provider instance creates it and later ones reuse it;
        // constructing it does not open the database, which happens on the first request.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(getContext(), DatabaseHelper.DB_NAME, DatabaseHelper.DB_VERSION);
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        if (null != uri) {
            String table = null;
            int code = uriMatcher.match(uri);
            switch (code) {
                case SETTING_CODE:
                    table = SettingStore.TABLE_NAME;
                    break;
                default:
                    DebugGuard.failIfDebuggableCode(code);
                    break;
            }

            // table stays null for an unmatched URI, so no query runs and the caller gets a null
            // cursor; a failing query also yields null.
            if (!TextUtils.isEmpty(table)) {
                cursor = dbHelper.query(table, projection, selection, selectionArgs, null, null, sortOrder, null);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        if (null != uri) {
            String table = null;
            int code = uriMatcher.match(uri);
            switch (code) {
                case SETTING_CODE:
                    table = SettingStore.TABLE_NAME;
                    break;
                default:
                    DebugGuard.failIfDebuggableCode(code);
                    break;
            }

            if (!TextUtils.isEmpty(table)) {
                long id = dbHelper.insert(table, values);
                if (id > 0) {
                    result = ContentUris.withAppendedId(uri, id);
                }
                // Observers are notified for every matched insert, including one that failed.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code;
        int result = 0;
        if (null != uri) {
            String table = null;
            code = uriMatcher.match(uri);
            switch (code) {
                case SETTING_CODE:
                    table = SettingStore.TABLE_NAME;
                    break;
                default:
                    DebugGuard.failIfDebuggableCode(code);
                    break;
            }

            if (!TextUtils.isEmpty(table)) {
                result = dbHelper.delete(table, selection, selectionArgs);
                // Notified even when no row was deleted.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        if (null != uri) {
            String table = null;
            int code = uriMatcher.match(uri);
            switch (code) {
                case SETTING_CODE:
                    table = SettingStore.TABLE_NAME;
                    break;
                default:
                    DebugGuard.failIfDebuggableCode(code);
                    break;
            }

            if (!TextUtils.isEmpty(table)) {
                result = dbHelper.update(table, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return result;
    }
}
