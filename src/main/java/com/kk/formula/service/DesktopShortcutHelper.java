/*
 * Asks the current home app to add a launcher shortcut for SplashActivity, once per install, and
 * only when that home app is in a fixed list of launcher packages. createShortcut finds the
 * default home package and checks it against the list. It then checks and sets a boolean in the
 * "desktop_short_cut" preferences so later calls do nothing.
 */
package com.kk.formula.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.kk.formula.R;
import com.kk.formula.activity.SplashActivity;
import com.kk.formula.stats.ErrorLogger;

public class DesktopShortcutHelper {

    /**
     * Package names are matched exactly with equals; any home app not listed here gets no
     * shortcut.
     */
    private static final String[] LAUNCHER_PACKAGES = {
            "com.gau.go.launcherex", // Go Launcher
            "com.nd.android.pandahome2", // Panda Home
            "com.baidu.launcher", // Baidu Launcher
            "com.nearme.launcher",
            "com.dianxinos.dxhome", // Dianxinos Launcher
            "com.android.launcher", // Aosp Launcher
            "com.oppo.launcher", // Oppo Launcher
            "com.sec.android.app.launcher", // Samsung Launcher
            "com.htc.launcher" // HTC Launcher
    };
    private static final String PREFS_NAME = "desktop_short_cut";
    private static final String HAS_CREATED_KEY = "has_created";

    public static void createShortcut(Context context) {
        String homePackage = getHomePackage(context);
        if (!TextUtils.isEmpty(homePackage) && isLauncherPackage(homePackage)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            boolean hasCreated = sharedPreferences.getBoolean(HAS_CREATED_KEY, false);

            // The flag is set right after the broadcast and analytics event, with commit writing
            // it synchronously. No reply from the launcher is awaited, so once set, later calls
            // never send the request again.
            if (!hasCreated) {
                sendShortcutIntent(context);
                ErrorLogger.reportEvent(context, "create_shortcut");

                final SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean(HAS_CREATED_KEY, true);
                edit.commit();
            }
        }
    }

    private static boolean isLauncherPackage(String packageName) {
        boolean result = false;
        for (String str : LAUNCHER_PACKAGES) {
            if (str.equals(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns null when resolution fails, throws, or lands on the system package "android", which
     * the resolver reports when no single home app is the default; createShortcut then skips the
     * shortcut.
     */
    private static String getHomePackage(Context context) {
        String name = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null && resolveInfo.activityInfo != null && !resolveInfo.activityInfo.packageName.equals("android")) {
                name = resolveInfo.activityInfo.packageName;
            }
        } catch (Exception e) {

        }
        return name;
    }

    private static void sendShortcutIntent(Context context) {
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.ic_launcher);

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setClass(context, SplashActivity.class);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // "duplicate" false asks the launcher not to add a second icon with this name. The
        // shortcut is labelled with app_name and ic_launcher, and tapping it fires a MAIN/LAUNCHER
        // intent at SplashActivity.
        shortCutIntent.putExtra("duplicate", false);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        context.sendBroadcast(shortCutIntent);
    }
}
