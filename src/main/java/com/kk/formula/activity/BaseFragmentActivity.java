/*
 * Gives subclasses the same page tracking and toast helpers as BaseActivity, but on the support
 * FragmentActivity, so they can host support fragments; each resume also logs the shared
 * true_activity_resume event.
 */
package com.kk.formula.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.kk.formula.stats.ErrorLogger;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
        ErrorLogger.onPageResume(this);
        ErrorLogger.trackEvent(this, "true_activity_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same class-name key as onPageStart in onResume, so the two calls describe the
		// same page.
		MobclickAgent.onPageEnd(getClass().getName());
        ErrorLogger.onPagePause(this);
	}

	protected void showToast(int id){
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
