/*
 * Shows the about screen: the version label from GlobalState, a back button, a link to
 * UserProtocolActivity and two hidden gestures. Tapping the icon counts taps and copies the push
 * client id to the clipboard on every third tap. Long-pressing the channel view toasts the
 * channel, the build type and the version code. In release builds that toast also compares an MD5
 * of the app's first signing certificate with a fixed digest. The screen-tracking hooks come from
 * BaseActivity, and onResume adds this screen's own event on top of them.
 */
package com.kk.formula.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.kk.formula.R;
import com.kk.formula.stats.ErrorLogger;
import com.kk.formula.util.ChannelUtil;
import com.kk.formula.util.DebugGuard;
import com.kk.formula.util.GlobalState;
import com.kk.formula.util.SignatureUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener{
    private static final String TAG = "AboutActivity";

    /**
     * Tap counter for the icon. It is never reset while this instance lives, so the copy happens
     * on taps 3, 6, 9 and so on.
     */
    private int clickCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_about);
        // The activity handles every click itself, and onClick tells the views apart by id; only
        // view_channel gets the long-click handler.
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.image_icon).setOnClickListener(this);

        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        versionText.setText("v" + GlobalState.versionName);
        findViewById(R.id.user_protocol_text).setOnClickListener(this);
        findViewById(R.id.view_channel).setOnLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after BaseActivity.onResume, so both the shared resume event and this screen's own
        // event are logged.
        ErrorLogger.trackEvent(this, "about_resume");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.user_protocol_text: {
                startActivity(new Intent(this, UserProtocolActivity.class));
            }
                break;
            case R.id.image_icon:
                clickCount++;
                // every third tap copies the push client id
                if (clickCount % 3 == 0) {
                    String clientId = "GetuiClientId: " + PushManager.getInstance().getClientid(this);
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(clientId);
                    Toast.makeText(this, "Push Key Copied!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true for any view, so the long press is consumed and no click follows it; only
        // view_channel builds a message.
        switch (v.getId()){
            case R.id.view_channel:{
                String msg = ChannelUtil.getChannel(this)+  "(";
                if(DebugGuard.isDebuggable()){
                    msg += "Debug";
                }else{
                    msg += "Release";
                    // With channel "abc", a release build whose digest differs produces
                    // "abc(Release Piracy)", and a matching digest produces "abc(Release)".
                    String md5 = getSignatureMd5();
                    if(!md5.equals("47f4637cfb4fee7e91debefab92c5e31")){
                        msg += " Piracy";
                    }
                }
                msg += ")";
                // versionCode is appended after the closing parenthesis, for example "channel(Debug)"
                // followed by the code.
                Toast.makeText(this, msg+GlobalState.versionCode, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "GetuiClientId: " + PushManager.getInstance().getClientid(this));
            }
        }
        return true;
    }

    /**
     * Hashes only the first signature with SignatureUtil.md5Hex. When no signatures are found it
     * returns an empty string, which cannot equal the expected digest and so counts as a mismatch.
     */
    private String getSignatureMd5(){
        Signature[] signatures = SignatureUtil.getSignatures(this, this.getPackageName());
        if(signatures == null || signatures.length == 0){
            return "";
        }
        return SignatureUtil.md5Hex(signatures[0].toByteArray());
    }
}
