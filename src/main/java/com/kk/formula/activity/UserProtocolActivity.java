/*
 * Inflates the user_protocol layout in onCreate and makes onClick finish the activity; nothing
 * else is kept or loaded.
 */
package com.kk.formula.activity;

import android.os.Bundle;
import android.view.View;

import com.kk.formula.R;

/**
 * Shows the user protocol text; the close button closes it.
 */
public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_protocol);
        findViewById(R.id.setting_close_button_id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Finishes for any view wired to this listener, which here is only the close button.
        finish();
    }
}
