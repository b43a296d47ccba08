/*
 * Prepares process-wide state when the application starts, then starts WorkService. It fills
 * GlobalState with the context, storage directory, version and a device description, and installs
 * CrashHandler only when DebugGuard reports the app as debuggable. ErrorLogger is initialized
 * whether or not that handler is installed.
 */
package com.kk.formula;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.kk.formula.crash.CrashHandler;
import com.kk.formula.stats.ErrorLogger;
import com.kk.formula.provider.SettingStore;
import com.kk.formula.service.WorkService;
import com.kk.formula.util.ChannelUtil;
import com.kk.formula.util.DebugGuard;
import com.kk.formula.util.GlobalState;

public class FormulaApplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the isDebuggable check below, which decides whether the crash handler is
        // installed.
        DebugGuard.checkDebuggable(this);
        initAppInfo();

        if (DebugGuard.isDebuggable()) {
            /* override default crash handler, keeping the previous one to delegate to. */
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // CrashHandler receives whatever default handler was set before, so it can pass
            // exceptions on to it.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new CrashHandler(this, defaultHandler);
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        }
        ErrorLogger.init(this);

        startWorkService();
    }

    private void initAppInfo() {
        // Yields a prefix like "KKFORMULA (brand/model/product Android/release/sdk) " with a
        // trailing space.
        String appstring = "KKFORMULA ("+Build.BRAND+ "/"+Build.MODEL+ "/"+ Build.PRODUCT+" Android/" + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + ") ";

        GlobalState.appContext = this;
        // The trailing slash lets callers append file names directly.
        GlobalState.storageDir = SettingStore.getSdcardPath(this) + "/kkformula/";

        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        GlobalState.versionName = pi.versionName;
        GlobalState.versionCode = pi.versionCode;
        // appstring already ends in a space, so the added " " leaves two spaces before the
        // channel.
        GlobalState.deviceInfo = appstring +" " + ChannelUtil.getChannel(this) + "/" + pi.versionName + "/" + pi.versionCode;
    }

    private void startWorkService() {
        Intent workService = new Intent(this, WorkService.class);
        startService(workService);
    }
}
