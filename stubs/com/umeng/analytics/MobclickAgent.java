package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for Umeng's analytics SDK, which no registry serves: page starts and ends go to the
 * Android log.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String pageName) {
        Log.i(TAG, "page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.i(TAG, "page end " + pageName);
    }
}
