package com.kk.formula.util;

import android.content.Context;

import com.kk.formula.stats.ErrorLogger;

/**
 * Daily start-up report, run by WorkService beside its channel and CPU reports.
 */
public class StartupHelper {

    /**
     * Reports the device, channel and version description that FormulaApplication built.
     */
    public static void runDaily(Context context) {
        ErrorLogger.reportEventValue(context, "startup_info", "startup_info_key", GlobalState.deviceInfo);
    }
}
