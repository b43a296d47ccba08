/*
 * Runs the launch screen. It shows a SplashView while a background thread makes sure the chapter
 * database file exists in storage and matches the copy bundled in the assets, then lets SplashView
 * show the result. DatabaseUpdateThread posts MSG_ codes to SplashHandler, which runs on the main
 * thread and updates SplashView and the canExit flag; the handler must exist before the thread
 * starts. The activity also implements the splash-ad listener: while an ad shows it swaps the
 * SplashView for the ad container and skip label, and it logs ad events. Back and Home are
 * swallowed until a failure message sets canExit.
 */
package com.kk.formula.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.formula.R;
import com.kk.formula.stats.ErrorLogger;
import com.kk.formula.db.dao.ChapterDao;
import com.kk.formula.util.ChannelUtil;
import com.kk.formula.util.DebugGuard;
import com.kk.formula.util.FileChecksum;
import com.kk.formula.view.SplashView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity implements SplashADListener {

    /**
     * Message codes sent to SplashHandler from DatabaseUpdateThread, or from onCreate when storage
     * is missing. The first three are failures, and each of them sets canExit.
     */
    private static final int MSG_OPEN_FAILED = 1;
    private static final int MSG_SDCARD_FULL = 2;
    private static final int MSG_COPY_FAILED = 3;
    private static final int MSG_UPDATING = 4;
    private static final int MSG_UPDATE_DONE = 5;

    private static final String PREFS_NAME = "share";
    private static final String KEY_IS_FIRST = "isFirst";

    private static final String INFO_FILE_NAME = "formula.info";
    private static final String DB_FILE_NAME = "formula.db";

    private static final int TIMEOUT_MS = 3100;
    private static boolean sStarted = false;

    /**
     * True between onResume and onPause. onADDismissed also sets it while the activity is paused,
     * so the next onResume calls hideSplash.
     */
    private boolean resumed = false;

    private SplashView splashView;
    private SplashHandler handler;

    /**
     * Written only on the main thread, by SplashHandler's failure cases. Once true, onBackPressed
     * and onKeyDown let Back through, and MSG_UPDATE_DONE passes true to setUpdateComplete.
     */
    private boolean canExit;

    private ViewGroup contentView;

    // 开屏广告
    private SplashAD splashAd;

    private ViewGroup splashContainer;
    private TextView skipView;

    // 广告展示的时间
    private long adShownTime;


    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_splash);
        contentView = (ViewGroup) this.findViewById(R.id.content_view);
        splashContainer = (ViewGroup) this.findViewById(R.id.splash_container);
        skipView = (TextView) this.findViewById(R.id.skip_view);

        splashView = new SplashView(this);
        contentView.addView(splashView);

        skipView.setVisibility(View.GONE);
        splashContainer.setVisibility(View.GONE);

        splashView.onLoadComplete();

        // Created on the main thread, so its messages are handled there even when
        // DatabaseUpdateThread sends them. It must exist before both the early return below and
        // the thread start, because both send through it.
        handler = new SplashHandler(this);

        // check sdcard
        if (!ChannelUtil.isSdcardReady()) {
            // failed.
            handler.sendEmptyMessage(MSG_OPEN_FAILED);
            // Messages are handled in order, so MSG_OPEN_FAILED has already set canExit when
            // MSG_UPDATE_DONE runs, and the splash reports completion with canExit true.
            handler.sendEmptyMessage(MSG_UPDATE_DONE);
            ErrorLogger.logEvent(this, "splash_update_database", "splash_key_result", "splash_value_without_sdcard");
            return;
        }

        new DatabaseUpdateThread().start();
    }

    /**
     * Example: if the ad is dismissed while the activity is paused, onADDismissed only sets
     * resumed to true. The following onResume sees true and calls hideSplash, which hides the skip
     * label and completes the SplashView. On an ordinary resume, resumed is false here (onPause
     * cleared it) and becomes true below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ErrorLogger.logEvent(this, "splash_resume");
        if (resumed) {
            hideSplash();
        }
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * 判断是否是第一次运行程序
     */
    private boolean isFirstRun() {
        final SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_IS_FIRST, true); // 默认是true，也就是默认第一次运行程序
    }

    /**
     * 设置是否是第一次运行
     */
    private void setFirstRun(final boolean value) {
        final SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_IS_FIRST, value);
        edit.apply();
    }

    @Override
    public void onBackPressed() {
        // canExit is set only by the failure messages, so Back works only after a failure.
        if (canExit) {
            super.onBackPressed();
        }
    }


    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive. Once the activity has been collected, messages are dropped.
     */
    private static class SplashHandler extends Handler {

        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(final SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Each failure case sets canExit and fills SplashView's two text slots with a prompt
            // and a reason. MSG_UPDATE_DONE then clears the updating state and passes canExit to
            // setUpdateComplete.
            switch (msg.what) {
                case MSG_OPEN_FAILED:
                    activity.canExit = true;
                    activity.splashView.setFailedPrompt(R.string.splash_open_failed);
                    activity.splashView.setFailedReason(R.string.splash_sdcard_notfound);
                    break;
                case MSG_SDCARD_FULL:
                    activity.canExit = true;
                    activity.splashView.setFailedPrompt(R.string.splash_update_failed);
                    activity.splashView.setFailedReason(R.string.splash_sdcard_full);
                    break;
                case MSG_COPY_FAILED:
                    activity.canExit = true;
                    activity.splashView.setFailedPrompt(R.string.splash_update_failed);
                    activity.splashView.setFailedReason(R.string.splash_sdcard_reboot);
                    break;
                case MSG_UPDATING:
                    if (activity.splashView != null) {
                        activity.splashView.setIsUpdating(true);
                    }
                    break;
                case MSG_UPDATE_DONE:
                    if (!activity.canExit) {
                    }
                    activity.splashView.setIsUpdating(false);
                    activity.splashView.setUpdateComplete(activity.canExit);
                    break;
            }
        }
    }


    /**
     * The thread pauses 500 ms, runs clearOldDatabase and then collectUpdates. Only when something
     * needs copying does it send MSG_UPDATING and call applyUpdates. MSG_UPDATE_DONE is sent in
     * every case, after any failure message.
     */
    private class DatabaseUpdateThread extends Thread {

        public void run() {
            ChannelUtil.sleep(500);

            clearOldDatabase();

            final HashMap<String, String> updates = new HashMap<String, String>();
            collectUpdates(updates);
            if (updates.size() > 0) {
                SplashActivity.this.handler.sendEmptyMessage(MSG_UPDATING);
                applyUpdates(updates);
            }

            SplashActivity.this.handler.sendEmptyMessage(SplashActivity.MSG_UPDATE_DONE);
        }

        /**
         * 清空旧数据
         */
        private void clearOldDatabase() {
            // Only in builds that DebugGuard reports as debuggable, the database file is deleted
            // on each launch. collectUpdates then finds it missing and copies a fresh one from the
            // assets.
            if (DebugGuard.isDebuggable()) {
                ChapterDao chapterDao = ChapterDao.getInstance();
                String dbFilePath = chapterDao.getDbDirPath() + chapterDao.getDbFileName();
                File dbFile = new File(dbFilePath);
                if (dbFile.exists()) {
                    dbFile.delete();
                }
            }
        }

        private void collectUpdates(final Map<String, String> updates) {
            final ChapterDao chapterDao = ChapterDao.getInstance();
            if (chapterDao.isDbPresent()) {
                // Comparing file version.
                final long storedVersion = chapterDao.getStoredVersion();
                // The info asset holds a number, and when it differs from the stored version the
                // existing database is deleted and queued for copying. A missing database is
                // queued too. Either way the single key is DB_FILE_NAME, mapped to the target
                // path.
                final long assetVersion = readVersionFromAssets(INFO_FILE_NAME);
                if (storedVersion != assetVersion) {
                    chapterDao.deleteDb();
                    updates.put(DB_FILE_NAME, chapterDao.getDbDirPath() + chapterDao.getDbFileName());
                }
            } else {
                updates.put(DB_FILE_NAME, chapterDao.getDbDirPath() + chapterDao.getDbFileName());
            }
        }

        private long readVersionFromAssets(final String infoFileName) {
            // Example: an asset containing "12345\n" yields 12345 after trim. An IOException, such
            // as a missing asset, is logged and the method returns 0.
            long version = 0;
            try {
                final InputStream is = getAssets().open(infoFileName);
                // The whole asset is read into one buffer sized by available().
                final int size = is.available();
                final byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                version = Long.parseLong(new String(buffer).trim());
            } catch (final IOException ex) {
                final StackTraceElement stack = new Throwable().getStackTrace()[0];
                ErrorLogger.logError(stack.getFileName() + ":" + stack.getLineNumber(), ex.toString());
            }
            return version;
        }

        private boolean applyUpdates(final Map<String, String> updates) {
            // 1024 * 1024 * 64 = 67,108,864 bytes (64 MiB). With less free space the copy is not
            // attempted and the storage-full prompt is shown.
            if (ChannelUtil.getSdcardFreeSpace() < 1024 * 1024 * 64) {
                SplashActivity.this.handler.sendEmptyMessage(MSG_SDCARD_FULL);
                ErrorLogger.logEvent(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_sdcard_full");
                return false;
            }

            for (final String asset : updates.keySet()) {
                final String destination = updates.get(asset);
                // A failed copy is tried once more, and the copy-failure prompt appears only if
                // the retry also fails. The method returns false after the first failure either
                // way.
                if (!copyAsset(asset, destination)) {
                    // Retry once; if it's still false, exit.
                    if (!copyAsset(asset, destination)) {
                        SplashActivity.this.handler.sendEmptyMessage(MSG_COPY_FAILED);
                    }
                    return false;
                }
            }

            ErrorLogger.logEvent(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_succ");
            return true;
        }

        /**
         * Returns true only when the asset was copied and its CRC32 matches the number in the
         * matching info asset. If an old file exists and delete() fails, this call only tries
         * removeFile and returns false without copying. The retry in applyUpdates then finds the
         * path clear if the rename and delete worked.
         */
        private boolean copyAsset(final String asset, final String destination) {
            boolean result = false;
            File file = new File(destination);

            // The old file exists and could not be deleted: rename it, then remove it.
            if (file.exists() && !file.delete()) {
                if (!removeFile(file)) {
                    ErrorLogger.logEvent(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_update_delete_error");
                }
            } else {

                BufferedInputStream in = null;
                BufferedOutputStream out = null;

                try {
                    in = new BufferedInputStream(getAssets().open(asset), 1024 * 256);
                    out = new BufferedOutputStream(new FileOutputStream(file), 1024 * 64);
                    byte[] buffer = new byte[1024 * 64];
                    int count;

                    // Copies in 64 KB chunks until read returns 0 or -1 at the end of the asset.
                    // If an IOException interrupts the copy, the catch closes whichever streams
                    // were opened and deletes the file.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    in.close();
                    out.close();
                } catch (final IOException ex) {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (final IOException ignored) {
                    }
                    ErrorLogger.logEvent(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_update_exception");
                    final StackTraceElement stack = new Throwable().getStackTrace()[0];
                    ErrorLogger.logError(stack.getFileName() + ":" + stack.getLineNumber(), ex.toString());
                    file.delete();
                    return result;   // returns false.
                }

                // Extract info file name
                final String infoName = file.getName().replaceAll("[.][^.]+$", "") + ".info";

                // After copying the file, calculate its crc32 and compare it with the info value.
                if (FileChecksum.fileCrc32(destination) != readVersionFromAssets(infoName)) {
                    // The info name drops the last extension of the destination file name and adds
                    // .info, so formula.db becomes formula.info. Its number is compared with the
                    // CRC32 of the copied file. On a mismatch the copy is deleted and the method
                    // returns false.
                    ErrorLogger.logEvent(SplashActivity.this, "splash_update_database", "splash_key_result", "splash_value_update_crc_error");
                    file.delete();   // returns false
                } else {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Rename the file first, then remove it.
         *
         * @param file The file to be removed
         * @return true if succeed. false otherwise.
         */
        public boolean removeFile(final File file) {
            // The temporary name is the current time in milliseconds, in the same directory as the
            // file. Returns false when either the rename or the delete fails.
            String newFilePath = file.getParent() + File.separator + System.currentTimeMillis();
            File newFile = new File(newFilePath);
            if (!file.renameTo(newFile)) {
                return false;
            } else {
                return newFile.delete();
            }
        }
    }

    /**
     * 广告开屏的回调
     */
    @Override
    public void onADPresent() {
        // When an ad appears, the SplashView is hidden but keeps its space (INVISIBLE), and the ad
        // container and skip label become visible.
        splashView.setVisibility(View.INVISIBLE);
        splashContainer.setVisibility(View.VISIBLE);
        skipView.setVisibility(View.VISIBLE);
        ErrorLogger.logEvent(this, "ads_splash", "ads_splash_result", "show");
    }

    @Override
    public void onADClicked() {
        ErrorLogger.logEvent(this, "ads_splash", "ads_splash_result", "Clicked");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // adShownTime estimates when the ad began, taking the run as 5000 ms: with 2000 ms left,
        // it is set to now minus 3000. The label shows the remaining seconds rounded, so 2400 ms
        // shows 2.
        adShownTime = System.currentTimeMillis() - 5000 + millisUntilFinished;
        String text = String.format(getResources().getString(R.string.splash_click_to_skip_format), Math.round(millisUntilFinished / 1000f));
        skipView.setText(text);
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADDismissed() {
        // A dismissal while resumed hides the skip label and completes the SplashView. It logs
        // DismissedOk when more than 3000 ms have passed since adShownTime, and DismissedNo
        // otherwise. While paused it only sets resumed, so onResume finishes the job later.
        if (resumed) {
            skipView.setVisibility(View.GONE);
            splashView.onLoadComplete();
            if (System.currentTimeMillis() - adShownTime > 3000) {
                ErrorLogger.logEvent(this, "ads_splash", "ads_splash_result", "DismissedOk");
            } else {
                ErrorLogger.logEvent(this, "ads_splash", "ads_splash_result", "DismissedNo");
            }
        } else {
            resumed = true;
        }
    }

    @Override
    public void onNoAD(AdError errorCode) {
        // With no ad, the SplashView is completed at once and the error code is logged.
        splashView.onLoadComplete();
        ErrorLogger.logEvent(this, "ads_splash", "ads_splash_result", "error");
        ErrorLogger.logEvent(this, "ads_splash", "ads_splash_error", "errorCode:" + errorCode);
    }

    private void hideSplash() {
        if (resumed) {
            skipView.setVisibility(View.GONE);
            splashView.onLoadComplete();
        } else {
            resumed = true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-downs for HOME, and for BACK until a failure sets canExit, are consumed and never
        // reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK && !canExit) || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示开屏广告
     *
     * @param activity            当前Activity
     * @param adContainer         广告的父容器
     * @param skipContainer       跳过按钮
     * @param appId
     * @param posId
     * @param listener            广告展示或者错误的监听事件
     * @param timeout             超时时间
     */
    private void showSplashAd(final Activity activity, final ViewGroup adContainer, final View skipContainer, String appId,
                              String posId, final SplashADListener listener, final int timeout) {
        this.splashAd = new SplashAD(activity, adContainer, skipContainer, appId, posId, listener, timeout);

        ErrorLogger.logEvent(this, "ads_splash", "ads_splash_result", "SplashAD");
    }


}
