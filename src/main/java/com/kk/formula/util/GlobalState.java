package com.kk.formula.util;

import android.content.Context;

/**
 * Process-wide values that FormulaApplication fills in at start.
 */
public class GlobalState {

    /**
     * The Application context.
     */
    public static Context appContext;

    /**
     * The app's storage folder, ending with "/".
     */
    public static String storageDir;

    /**
     * Version name, such as "1.2.4".
     */
    public static String versionName;

    /**
     * Version code, such as 1009.
     */
    public static int versionCode;

    /**
     * Device, channel and version description.
     */
    public static String deviceInfo;
}
