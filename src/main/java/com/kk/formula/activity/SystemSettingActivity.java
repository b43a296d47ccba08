/*
 * Shows nothing of its own. Each onResume logs events, starts the analytics page timer and then
 * calls onBackPressed, which finishes the activity by default; onPause ends the page timer.
 */
package com.kk.formula.activity;

import android.app.Activity;
import android.os.Bundle;

import com.kk.formula.stats.ErrorLogger;
import com.umeng.analytics.MobclickAgent;

public class SystemSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * super is not called, so no view or fragment state is saved for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    @Override
    protected void onResume() {
        super.onResume();
        ErrorLogger.logEvent(this, "system_setting_resume");
        MobclickAgent.onPageStart(this.getClass().getName());
        ErrorLogger.logEvent(this);
        try {
            this.onBackPressed();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }
}
