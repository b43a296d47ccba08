/*
 * Lets the user pick a learning stage on a screen that Back cannot leave. Each of the two buttons
 * logs its choice, stores a stage number through SettingStore and moves to MainActivity. The
 * screen stays awake while shown.
 */
package com.kk.formula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.formula.R;
import com.kk.formula.stats.ErrorLogger;
import com.kk.formula.provider.SettingStore;

public class SelectLearnPhaseActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "SelectLearnPhaseActivity";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ac_select_learn_phase);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TextView selectJuniorBtn = (TextView) this.findViewById(R.id.select_junior_btn);
        selectJuniorBtn.setOnClickListener(this);

        TextView selectSeniorBtn = (TextView) this.findViewById(R.id.select_senior_btn);
        selectSeniorBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorLogger.logEvent(this, "select_learn_phase_resume");
    }

    @Override
    public void onClick(View view) {
        // The junior button stores 2 and the senior button stores 3; taps on any other view do
        // nothing.
        switch (view.getId()) {

            //初中
            case R.id.select_junior_btn:
                ErrorLogger.logEvent(this, "select_learn_phase_junior");
                SettingStore.setLearnPhase(this, 2);
                goToMain();
                break;

            //高中
            case R.id.select_senior_btn:
                ErrorLogger.logEvent(this, "select_learn_phase_senior");
                SettingStore.setLearnPhase(this, 3);
                goToMain();
                break;
        }
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in this task to the top and removes
     * the activities above it. finish() then removes this screen, so Back from MainActivity cannot
     * return to the selector.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Because super is not called, Back does nothing, and the two buttons are the only way out.
     */
    @Override
    public void onBackPressed() {
        // Disable back button.
    }
}
