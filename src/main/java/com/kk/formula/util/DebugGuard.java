package com.kk.formula.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Turns unexpected states into exceptions in debuggable builds only. Release builds ignore them.
 */
public class DebugGuard {

    private static boolean debuggable;

    /**
     * Reads FLAG_DEBUGGABLE of the app; isDebuggable() returns false until this is called.
     */
    public static void checkDebuggable(Context context) {
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void failIfDebuggable() {
        if (debuggable) {
            throw new IllegalStateException("Unexpected state");
        }
    }

    public static void failIfDebuggableCode(int code) {
        if (debuggable) {
            throw new IllegalStateException("Unexpected code: " + code);
        }
    }
}
