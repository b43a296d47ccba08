/*
 * Started service that runs the app's background start-up work each time it is created. In
 * onCreate order, that is the daily-active report, the restart receiver, once-a-day tasks, a
 * network-type report, push registration and the desktop shortcut. Daily tasks are gated by a
 * timestamp in the "daily_things" preferences, using the same year/month/day comparison as
 * DailyActiveReporter. onDestroy undoes only the receiver registration and the reporter's stop
 * hook.
 */
package com.kk.formula.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.igexin.sdk.PushManager;
import com.kk.formula.activity.SystemSettingActivity;
import com.kk.formula.stats.ErrorLogger;
import com.kk.formula.push.GetuiIntentService;
import com.kk.formula.push.GetuiPushService;
import com.kk.formula.util.ChannelUtil;
import com.kk.formula.util.NetworkUtil;
import com.kk.formula.util.StartupHelper;

import java.util.Calendar;
import java.util.Date;

public class WorkService extends Service {

    private DailyActiveReporter dailyActive;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dailyActive = new DailyActiveReporter(this);
        dailyActive.onStart();
        dailyActive.reportDailyActive();
        // onCreate runs on the main thread, so ServiceRestarter's exit handler is bound to the
        // main Looper.
        ServiceRestarter.register(this);
        checkDailyThings();
        checkOnlineDailyThings();
        reportNetworkType();
        registerPush();
        DesktopShortcutHelper.createShortcut(this);
    }

    @Override
    public void onDestroy() {
        ServiceRestarter.unregister();
        dailyActive.onStop();
        super.onDestroy();
    }

    private void checkDailyThings() {
        SharedPreferences sharedPreferences = getSharedPreferences("daily_things", MODE_PRIVATE);
        long lastReportTimeStamp = sharedPreferences.getLong("time", 0);

        // 0 means the tasks have never run. Otherwise they run only when the clock is past the
        // saved time and the year, month or day-of-month is higher, so with the clock set back
        // they do not run.
        if (lastReportTimeStamp == 0) {
            runDailyTasks(sharedPreferences);
        } else {
            Date lastTime = new Date(lastReportTimeStamp);
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTime(lastTime);

            Date nowTime = new Date(System.currentTimeMillis());
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(nowTime);

            if (System.currentTimeMillis() > lastReportTimeStamp) {
                if (nowCalendar.get(Calendar.YEAR) > lastCalendar.get(Calendar.YEAR)) {
                    runDailyTasks(sharedPreferences);
                } else if (nowCalendar.get(Calendar.MONTH) > lastCalendar.get(Calendar.MONTH)) {
                    runDailyTasks(sharedPreferences);
                } else if (nowCalendar.get(Calendar.DAY_OF_MONTH) > lastCalendar.get(Calendar.DAY_OF_MONTH)) {
                    runDailyTasks(sharedPreferences);
                }
            }
        }
    }

    private void checkOnlineDailyThings() {
        // Uses a separate "online_daily_things" preferences file with the same once-per-day test
        // as checkDailyThings.
        SharedPreferences sharedPreferences = getSharedPreferences("online_daily_things", MODE_PRIVATE);
        long lastReportTimeStamp = sharedPreferences.getLong("time", 0);

        if (lastReportTimeStamp == 0) {
            runOnlineDailyTasks(sharedPreferences);
        } else {
            Date lastTime = new Date(lastReportTimeStamp);
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTime(lastTime);

            Date nowTime = new Date(System.currentTimeMillis());
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(nowTime);

            if (System.currentTimeMillis() > lastReportTimeStamp) {
                if (nowCalendar.get(Calendar.YEAR) > lastCalendar.get(Calendar.YEAR)) {
                    runOnlineDailyTasks(sharedPreferences);
                } else if (nowCalendar.get(Calendar.MONTH) > lastCalendar.get(Calendar.MONTH)) {
                    runOnlineDailyTasks(sharedPreferences);
                } else if (nowCalendar.get(Calendar.DAY_OF_MONTH) > lastCalendar.get(Calendar.DAY_OF_MONTH)) {
                    runOnlineDailyTasks(sharedPreferences);
                }
            }
        }
    }

    /**
     * saveTimestamp is the last step. If any earlier task throws, no time is saved, and the tasks
     * are tried again the next time the service is created.
     */
    private void runDailyTasks(final SharedPreferences sharedPreferences) {
        PackageSignatureReporter.reportSignature(this);
        reportChannel();
        reportCpuAbi();
        StartupHelper.runDaily(this);
        saveTimestamp(sharedPreferences);
    }

    private void runOnlineDailyTasks(SharedPreferences sharedPreferences) {
        if (NetworkUtil.isNetworkAvailable(this)) {
        }
    }

    private void saveTimestamp(SharedPreferences sharedPreferences) {
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("time", System.currentTimeMillis());
        edit.apply();
    }

    private void reportNetworkType() {
        int networkType = NetworkUtil.getNetworkType(this);
        ErrorLogger.reportEventValue(this, "network_type", "network_type_key", String.valueOf(networkType));
        // The mobile sub-type is reported as well only when the type code is 0.
        if (networkType == 0) {
            ErrorLogger.reportEventValue(this, "network_mobile_type", "network_mobile_type_key", String.valueOf(NetworkUtil.getMobileNetworkType(this)));
        }
    }

    private void reportChannel() {
        ErrorLogger.reportEventValue(this, "package_channel", "package_channel_key", ChannelUtil.getChannel(this));
    }

    private void reportCpuAbi() {
        // Builds a space-separated list ending in a space. Before API 21 it holds the primary ABI
        // with the secondary in parentheses, e.g. "armeabi-v7a(armeabi) ". From API 21 it holds
        // every supported ABI in preference order, e.g. "arm64-v8a armeabi-v7a armeabi ".
        String abis = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            abis = abis + Build.CPU_ABI + "(" + Build.CPU_ABI2 + ") ";
        } else {
            for (String abi : Build.SUPPORTED_ABIS) {
                abis += abi + " ";
            }
        }

        ErrorLogger.reportEventValue(this, "machine_cpu", "machine_cpu_key", abis);
    }

    private void registerPush() {
        // The Getui push SDK is first initialised with GetuiPushService, then GetuiIntentService
        // is registered to receive its callbacks, both against the application context.
        PushManager.getInstance().initialize(getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GetuiIntentService.class);
    }

    private void openSystemSettings() {
        try {
            Intent intent = new Intent(WorkService.this, SystemSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WorkService.this.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
