/*
 * Splash view that opens the next screen only after three events: an 1800 ms timer, a successful
 * update and onLoadComplete(). Each event sets its flag and then checks all three, so whichever
 * arrives last calls enterApp(). The view also shows update progress, failure text and a bottom
 * image chosen by the install channel. It cancels the pending timer when it is detached.
 */
package com.kk.formula.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.formula.R;
import com.kk.formula.activity.MainActivity;
import com.kk.formula.activity.SelectLearnPhaseActivity;
import com.kk.formula.provider.SettingStore;
import com.kk.formula.util.ChannelUtil;
import com.kk.formula.util.DebugGuard;

public class SplashView extends LinearLayout {
    private Context context;
    private LinearLayout updatingLayout;
    private TextView failedPromptView;
    private TextView failedReasonView;
    private ImageView bottomSpecView;
    
    private Intent nextIntent;
    
    private static final int DELAY_MSG_WHAT = 1;
    private static final int SPLASH_DELAY_MS = 1800;
    
    private SplashHandler handler;
    
    /**
     * These flags are only ever set to true. All three must be true before enterApp() runs.
     */
    private boolean timerFinished;
    private boolean updateFinished;
    private boolean loadFinished;
    
    public SplashView(Context context) {
        super(context);
        
        this.context = context;
        initViews();
    }
    
    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
        initViews();
    }
    
    public void setFailedPrompt(int resid) {
        failedPromptView.setText(resid);
    }
    
    public void setFailedReason(int resid) {
        failedReasonView.setText(resid);
    }
    
    public void setIsUpdating(boolean updating) {
        if (updating) {
            updatingLayout.setVisibility(View.VISIBLE);
        } else {
            updatingLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * A failed update leaves updateFinished false, so no path here will enter the app afterwards.
     */
    public void setUpdateComplete(boolean failed) {
        if (!failed) {
            updateFinished = true;
            if (timerFinished && updateFinished && loadFinished) {
                enterApp();
            }
        }
    }
    
    public void onLoadComplete() {
        loadFinished = true;
        if (timerFinished && updateFinished && loadFinished) {
            // Only this path hides the view before leaving. Otherwise the view is made visible and
            // waits for the remaining events.
            setVisibility(View.GONE);
            enterApp();
        } else {
            setVisibility(View.VISIBLE);
        }
    }
    
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this LinearLayout itself, so the findViewById calls below search the
        // inflated children.
        inflater.inflate(R.layout.splash, this, true);
        
        updatingLayout = (LinearLayout) findViewById(R.id.linear_updating);
        failedPromptView = (TextView) findViewById(R.id.text_update_failed_prompt);
        failedReasonView = (TextView) findViewById(R.id.text_update_failed_reason);
        bottomSpecView = (ImageView) findViewById(R.id.image_update_bottom_spec);
        
        updateBottomSpec();
        // The timer starts at construction, so the 1800 ms runs from when the view is created, not
        // from when it is shown.
        handler = new SplashHandler();
        handler.sendEmptyMessageDelayed(DELAY_MSG_WHAT, SPLASH_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen is gone: a pending delay must not open the next screen.
        handler.removeMessages(DELAY_MSG_WHAT);
    }
    
    private void updateBottomSpec() {
        // Channel names are matched exactly and with case. An unmatched channel keeps the layout's
        // own image.
        String channel = ChannelUtil.getChannel(context);
        if (channel.equals("360SF")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_360_sf);
        } else if (channel.equals("360HD")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_360_hd);
        } else if (channel.equals("qqSF")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
        } else if (channel.equals("wandoujiaHD")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
        } else if (channel.equals("91SF") || channel.equals("hiapkSF")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
        } else if (channel.equals("baiduSF")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
        } else if (channel.equals("lenovoSF")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
        } else if (channel.equals("lenovoHD")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
        } else if (channel.equals("nearmeHD")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
        } else if (channel.equals("meizuSF")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
        } else if (channel.equals("taobaoSF")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
        } else if (channel.equals("taobaoHD")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
        } else if (channel.equals("huaweiSF")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
        } else if (channel.equals("Hzhi")){
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_hzhi);
        } else if (channel.equals("sougouSF")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
        } else if (channel.equals("xiaomiSF")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
        } else if (channel.equals("samsungSF")) {
            bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
        }
    }


    /**
     * Casts the context to Activity and finishes it after starting the next screen. This requires
     * the view to be created with an Activity context.
     */
    private void enterApp() {
        int phase = SettingStore.getLearnPhase(context);
        // Phases 1 to 3 go straight to the main screen, with CLEAR_TOP closing any screens above
        // an existing MainActivity in the task. Any other stored value opens the phase selection
        // screen with its flag extra set to true.
        if (phase == 1
        || phase == 2
        || phase == 3) {
        	Intent intent = new Intent(context, MainActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	context.startActivity(intent);
        } else {
        	context.startActivity(new Intent(context, SelectLearnPhaseActivity.class).putExtra(
                    "param_select_learn_phase", true));
        }
        ((Activity)context).finish();
    }
    
    /**
     * The no-argument Handler binds to the creating thread's Looper, so the delay message runs on
     * the same thread as the view's other callbacks.
     */
    private class SplashHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case DELAY_MSG_WHAT:{
                timerFinished = true;
                if (timerFinished && updateFinished && loadFinished) {
                    enterApp();
                }
                break;
            }
                
            default:
                // Message codes other than the delay code are handed to DebugGuard instead of
                // being ignored.
                DebugGuard.failIfDebuggableCode(msg.what);
            }
        }
    }
}
