/*
 * Base for plain activities: on each resume and pause it reports page start and end to
 * MobclickAgent and notifies ErrorLogger, and it offers short-toast helpers.
 */
package com.kk.formula.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.kk.formula.stats.ErrorLogger;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getClass() gives the subclass name, so each screen is recorded under its own name, and
		// onPageEnd uses the same key to close the pair.
		MobclickAgent.onPageStart(getClass().getName());
        ErrorLogger.onPageResume(this);
        ErrorLogger.trackEvent(this, "true_activity_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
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
