/*
 * Uncaught-exception handler that records the stack trace through ErrorLogger and then chains to
 * the handler it replaced.
 */
package com.kk.formula.crash;

import android.content.Context;
import android.util.Log;

import com.kk.formula.stats.ErrorLogger;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        this.context = context;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The tag is package and thread name, e.g. "com.kk.formula:main"; logging comes first
        // because the previous handler usually ends the process.
        ErrorLogger.logError(context.getPackageName() + ":" + thread.getName(), Log.getStackTraceString(ex));
        // With no previous handler the exception ends here once it has been logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
