/*
 * Exercises the app under Robolectric through a base class that starts it from the manifest, then
 * deletes its database file and resets the provider's static helper after each test. Most checks
 * count ErrorLogger lines in ShadowLog, so a behaviour passes when its event was logged the
 * expected number of times. Once-a-day work is driven by rewriting the millisecond timestamp kept
 * in a SharedPreferences file and then starting the work again. Services and activities are built
 * from the intents the app queued, so each test follows the app's own start path.
 */
package com.kk.formula;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.kk.formula.activity.SystemSettingActivity;
import com.kk.formula.provider.FormulaProvider;
import com.kk.formula.provider.SettingStore;
import com.kk.formula.push.GetuiPushService;
import com.kk.formula.service.DailyActiveReporter;
import com.kk.formula.service.WorkService;
import com.kk.formula.util.GlobalState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends AppTestBase {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day back or ahead of now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static long events(String name) {
        // This is a prefix match, so "startup_info" counts both the bare event and its
        // "startup_info startup_info_key=..." form.
        return ShadowLog.getLogsForTag("ErrorLogger").stream().filter(log -> log.msg.startsWith("event " + name)).count();
    }

    private Service startWorkService() {
        // Only create() runs on the built service, and the events counted right after it are
        // expected without idling the looper.
        return Robolectric.buildService(WorkService.class, shadowOf(app).getNextStartedService()).create().get();
    }

    @Test
    public void startFillsGlobalStateAndStartsWorkService() {
        // All of these values were set while the application started, before any test code ran.
        assertSame(app, GlobalState.appContext);
        assertEquals(SettingStore.getSdcardPath(app) + "/kkformula/", GlobalState.storageDir);
        assertEquals("1.2.4", GlobalState.versionName);
        assertEquals(1009, GlobalState.versionCode);
        assertTrue(GlobalState.deviceInfo.startsWith("KKFORMULA (") && GlobalState.deviceInfo.endsWith("  kk/1.2.4/1009"));
        assertEquals(WorkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void settingsKeepOnlyValidValues() {
        // A fresh install reads phase 0, yet 0 and 4 are both rejected as values to store, and 1
        // is accepted.
        assertEquals(0, SettingStore.getLearnPhase(app));
        assertFalse(SettingStore.setLearnPhase(app, 4));
        assertFalse(SettingStore.setLearnPhase(app, 0));
        assertTrue(SettingStore.setLearnPhase(app, 1));
        assertEquals(1, SettingStore.getLearnPhase(app));

        // An empty path is refused and leaves the default path in place.
        assertFalse(SettingStore.setSdcardPath(app, ""));
        assertTrue(SettingStore.setSdcardPath(app, "/storage/card"));
        assertEquals("/storage/card", SettingStore.getSdcardPath(app));

        assertTrue(SettingStore.isRecordHistory(app));
        assertTrue(SettingStore.setRecordHistory(app, false));
        assertFalse(SettingStore.isRecordHistory(app));

        // A path the provider does not know returns a null cursor on query, and a delete on it
        // removes 0 rows while the learn phase stays at 1.
        Uri unknown = Uri.parse("content://com.kk.formula/history");
        assertNull(app.getContentResolver().query(unknown, null, null, null, null));
        assertEquals(0, app.getContentResolver().delete(FormulaProvider.SETTING_URI.buildUpon().path("history").build(), null, null));
        assertEquals(1, SettingStore.getLearnPhase(app));
    }

    @Test
    public void workServiceRunsDailyTasksOncePerDayAndRegistersPush() {
        // The first start runs each daily report once, reads the channel "kk" from the manifest,
        // starts the push service and registers a client id.
        startWorkService();
        assertEquals(1, events("DailyActive"));
        assertEquals(1, events("startup_info startup_info_key=" + GlobalState.deviceInfo));
        assertEquals(1, events("package_channel package_channel_key=kk"));
        assertEquals(1, events("network_type"));
        assertEquals(GetuiPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(PushManager.getInstance().getClientid(app));

        // A second start on the same day must not report again.
        startWorkService();
        assertEquals(1, events("DailyActive"));
        assertEquals(1, events("startup_info"));

        // A timestamp one day old counts as a new day and reports again. One a day ahead, in the
        // future, does not.
        app.getSharedPreferences("daily_things", 0).edit().putLong("time", System.currentTimeMillis() - DAY).commit();
        startWorkService();
        assertEquals(2, events("startup_info"));
        app.getSharedPreferences("daily_things", 0).edit().putLong("time", System.currentTimeMillis() + DAY).commit();
        startWorkService();
        assertEquals(2, events("startup_info"));
    }

    @Test
    public void dailyActiveReportsOncePerCalendarDay() {
        // This reporter keeps its own "daily_active" file, so its gating is separate from
        // WorkService's "daily_things".
        DailyActiveReporter reporter = new DailyActiveReporter(app);
        reporter.reportDailyActive();
        reporter.reportDailyActive();
        assertEquals(1, events("DailyActive"));
        app.getSharedPreferences("daily_active", 0).edit().putLong("time", System.currentTimeMillis() - DAY).commit();
        reporter.reportDailyActive();
        assertEquals(2, events("DailyActive"));
        app.getSharedPreferences("daily_active", 0).edit().putLong("time", System.currentTimeMillis() + DAY).commit();
        reporter.reportDailyActive();
        assertEquals(2, events("DailyActive"));
    }

    @Test
    public void shortcutOnlyForListedLauncherAndOnlyOnce() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
        // A launcher outside the accepted package gets no shortcut.
        startWorkService();
        assertEquals(0, events("create_shortcut"));

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(home, "com.example.launcher");
        launcher.activityInfo.packageName = "com.android.launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
        // Two starts under com.android.launcher give exactly one install broadcast.
        startWorkService();
        startWorkService();
        assertEquals(1, events("create_shortcut"));
        Intent shortcut = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut opens the splash activity and is named after the app.
        assertEquals(new ComponentName(app, "com.kk.formula.activity.SplashActivity"), open.getComponent());
    }

    @Test
    public void selfRestartBroadcastPutsServiceInForegroundBeforeExit() {
        Service service = startWorkService();
        // The broadcast is limited to the app's own package, and idle() runs its receiver.
        app.sendBroadcast(new Intent("com.kk.formula.action.broadcast_self_restart").setPackage(app.getPackageName()));
        idle();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The process ends a second later; the exit is left queued, not run.
        assertEquals(Duration.ofSeconds(1), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                .minus(Duration.ofMillis(android.os.SystemClock.uptimeMillis())));
    }

    @Test
    public void systemSettingActivityLogsAndClosesOnResume() {
        // setup() runs the activity through resume, where it logs "system_setting_resume" plus its
        // simple class name and finishes itself.
        SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(1, events("system_setting_resume"));
        assertEquals(1, events("SystemSettingActivity"));
    }
}
