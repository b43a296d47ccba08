/*
 * Gates the app behind a one-time privacy agreement before handing off to the splash screen.
 * onCreate shows a plain white full-screen layout, then reads the int "isFirst" from the
 * "loginUser" preferences. The default 0, used when the key is absent, shows PrivacyDialog, and
 * any other value goes straight to startSplash. Agreeing stores 1 so later launches skip the
 * dialog. Cancelling only finishes the activity and leaves the flag at 0, so the dialog appears
 * again on the next launch.
 */
package com.kk.formula.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class NqActivity extends Activity {

    private SharedPreferences prefs;

    /**
     * Starts the splash activity by class name and finishes this one, so Back from the splash
     * screen does not return here.
     */
    private void startSplash(){
        Intent intent = new Intent();
        intent.setClassName(getApplicationContext(), "com.kk.formula.activity.SplashActivity");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout main = new RelativeLayout(this);
        main.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main.setLayoutParams(mainLayoutParams);
        setContentView(main);

        prefs = getSharedPreferences("loginUser", MODE_PRIVATE);
        int isFirst = prefs.getInt("isFirst",0);
        if(isFirst == 0){
            PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setListener(new PrivacyDialog.PrivacyDialogListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onAgree() {

                    // commit writes synchronously, so the flag is saved before the splash screen
                    // starts.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("isFirst", 1);
                    editor.commit();

                    startSplash();
                }
            });
            dialog.show();
        }else{
            startSplash();
        }
    }
}
