/*
 * Turns each call into one Android log line: events and page changes at info level with the
 * prefixes "event ", "resume " and "pause ", and errors at error level as where and message joined
 * by a space. No state is kept beyond the tag, and the context only supplies a package or class
 * name where one is printed.
 */
package com.kk.formula.stats;

import android.content.Context;
import android.util.Log;

/**
 * Writes events, page changes and errors to the Android log under one tag. The track, report
 * and log forms are aliases of logEvent.
 */
public class ErrorLogger {

    /**
     * AppTest reads log lines by this exact tag, so a different tag would leave its event counts
     * at zero.
     */
    private static final String TAG = "ErrorLogger";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    /**
     * Logs the context's class name as the event.
     */
    public static void logEvent(Context context) {
        // getSimpleName drops the package, so SystemSettingActivity logs "event
        // SystemSettingActivity", while the page methods print the full name.
        logEvent(context, context.getClass().getSimpleName());
    }

    public static void logEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(Context context, String eventId, String key, String value) {
        Log.i(TAG, "event " + eventId + " " + key + "=" + value);
    }

    public static void trackEvent(Context context, String eventId) {
        logEvent(context, eventId);
    }

    public static void trackEventValue(Context context, String eventId, String key, String value) {
        logEvent(context, eventId, key, value);
    }

    public static void log(Context context, String eventId) {
        logEvent(context, eventId);
    }

    public static void log(Context context, String eventId, String key, String value) {
        logEvent(context, eventId, key, value);
    }

    public static void reportEvent(Context context, String eventId) {
        logEvent(context, eventId);
    }

    public static void reportEventValue(Context context, String eventId, String key, String value) {
        logEvent(context, eventId, key, value);
    }

    public static void onPageResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getName());
    }

    public static void onPagePause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getName());
    }

    public static void logError(String where, String message) {
        Log.e(TAG, where + " " + message);
    }

    /**
     * Unlike log(Context, String), this form writes at error level.
     */
    public static void log(String where, String message) {
        logError(where, message);
    }
}
