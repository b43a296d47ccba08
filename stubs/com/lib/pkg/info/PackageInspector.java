package com.lib.pkg.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for a package inspection library, which no registry serves: a short description of
 * an installed package from PackageManager.
 */
public class PackageInspector {

    /**
     * Version name and code and first install time, or "" when the package is not installed.
     */
    public static String getPackageDetail(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName + "/" + info.versionCode + " installed " + info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
