/*
 * Covers the app's start path under Robolectric: the privacy gate and its document pages, the
 * splash, and the learn-phase picker. The gate records agreement as isFirst in the "loginUser"
 * preferences and forwards to the splash. The splash copies the database into storage, and the
 * tests check the copy by comparing its CRC32 with the number in the formula.info asset. After a
 * delay the splash opens phase selection, or the main screen once a phase is stored. assetVersion
 * and crc32 supply the two numbers those checks compare.
 */
package com.kk.formula.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.formula.AppTestBase;
import com.kk.formula.R;
import com.kk.formula.provider.SettingStore;
import com.kk.formula.util.GlobalState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.CRC32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchFlowTest extends AppTestBase {

    @Test
    public void privacyGateAgreeOpensSplashAndIsRemembered() {
        NqActivity gate = Robolectric.buildActivity(NqActivity.class).setup().get();
        // findText locates the agree label in the gate's dialog.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意").performClick();

        // isFirst set to 1 is what lets a later launch skip the dialog.
        assertEquals(1, app.getSharedPreferences("loginUser", 0).getInt("isFirst", 0));
        assertTrue(gate.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

        // With agreement already stored, a fresh gate forwards to the splash at once and finishes.
        NqActivity again = Robolectric.buildActivity(NqActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyGateLinksOpenDocumentsAndCancelAsksAgain() {
        NqActivity gate = Robolectric.buildActivity(NqActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        findText(root, "《用户协议》").performClick();
        // The two links open the document page with flg 1 and flg 2 respectively.
        assertEquals(1, shadowOf(gate).getNextStartedActivity().getIntExtra("flg", 0));
        findText(root, "《隐私政策》").performClick();
        assertEquals(2, shadowOf(gate).getNextStartedActivity().getIntExtra("flg", 0));

        // Declining finishes the gate, dismisses the dialog, starts nothing and leaves isFirst at
        // 0.
        findText(root, "不同意").performClick();
        assertTrue(gate.isFinishing());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertEquals(0, app.getSharedPreferences("loginUser", 0).getInt("isFirst", 0));

        // Because nothing was stored, the next gate shows a new dialog.
        Robolectric.buildActivity(NqActivity.class).setup();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void documentPageWalksHistoryThenLeavesAndClearsCookies() {
        Intent intent = new Intent(app, PolicyWebActivity.class).putExtra("flg", 2);
        ActivityController<PolicyWebActivity> controller = Robolectric.buildActivity(PolicyWebActivity.class, intent).setup();
        PolicyWebActivity page = controller.get();
        // The WebView is found as the first child of the content view's first child, so any change
        // to that layout breaks this lookup.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("", shadowOf(web).getLastLoadedUrl());

        // With history, back calls goBack and keeps the page. Other keys are ignored. Back without
        // history finishes the page.
        shadowOf(web).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // A cookie is set just before teardown, and destroying the page must leave the cookie
        // store empty.
        CookieManager.getInstance().setCookie("https://example.com", "a=b");
        controller.pause().stop().destroy();
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void documentPageOpensOnlyWebLinksInside() {
        PolicyWebActivity page = Robolectric.buildActivity(PolicyWebActivity.class, new Intent(app, PolicyWebActivity.class).putExtra("flg", 1)).setup().get();
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // A web link is loaded inside the same WebView and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/terms"));
        assertEquals("https://example.com/terms", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());

        // A mail link goes to an outside activity with the link as data and FLAG_ACTIVITY_NEW_TASK
        // set.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:help@example.com"), outside.getData());
        assertTrue((outside.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A string without a scheme is not handled, and the page finishes.
        assertFalse(client.shouldOverrideUrlLoading(web, "no-scheme"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void splashCopiesDatabaseThenOpensPhaseSelection() throws Exception {
        SplashActivity splash = launchSplash().get();
        File db = new File(GlobalState.storageDir + "formula.db");
        // By the time launchSplash returns, the copied file's CRC32 already equals the asset's
        // number.
        assertEquals(assetVersion(), crc32(db));

        // Running exactly one queued task is enough to show the updating layout.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.linear_updating).getVisibility());
        // The 1800 ms delay has to pass before the splash opens phase selection and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        next(splash, SelectLearnPhaseActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutStorageShowsReasonAndBackLeaves() {
        // Built directly, without launchSplash, the splash reports that storage is missing and
        // starts nothing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(splash.getString(R.string.splash_open_failed),
                ((TextView) splash.findViewById(R.id.text_update_failed_prompt)).getText().toString());
        assertEquals(splash.getString(R.string.splash_sdcard_notfound),
                ((TextView) splash.findViewById(R.id.text_update_failed_reason)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftBeforeTheDelayOpensNothing() throws Exception {
        ActivityController<SplashActivity> splash = launchSplash();
        idle();
        // Destroying the splash before the delay ends means no next activity is started
        // afterwards.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void splashShowsFailedCopyAndStays() throws Exception {
        File folder = new File(GlobalState.storageDir);
        new File(folder, "formula.db").delete();
        // delete on a directory only succeeds when it is empty, which is why the database file is
        // removed first.
        folder.delete();
        // A plain file in place of the storage directory makes the copy fail, and the splash then
        // shows the reboot reason.
        assertTrue(folder.createNewFile());
        SplashActivity splash = launchSplash().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(splash.getString(R.string.splash_sdcard_reboot),
                ((TextView) splash.findViewById(R.id.text_update_failed_reason)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashReplacesChangedDatabaseAndKeepsUnchangedOne() throws Exception {
        File db = new File(GlobalState.storageDir + "formula.db");
        db.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(db)) {
            // These bytes give a different CRC32, so the splash overwrites the file with the asset
            // database.
            out.write("an older database".getBytes());
        }
        launchSplash();
        assertEquals(assetVersion(), crc32(db));

        // The old timestamp shows whether the file is rewritten. It is still there after the
        // second launch, so a matching database is left alone.
        db.setLastModified(1000000L);
        // With phase 3 stored, the splash goes to the main screen instead of phase selection.
        SettingStore.setLearnPhase(app, 3);
        SplashActivity second = launchSplash().get();
        assertEquals(1000000L, db.lastModified());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        next(second, MainActivity.class);
    }

    @Test
    public void phaseSelectionStoresJuniorAndIgnoresBack() {
        SelectLearnPhaseActivity select = Robolectric.buildActivity(SelectLearnPhaseActivity.class).setup().get();
        select.onBackPressed();
        assertFalse(select.isFinishing());
        select.findViewById(R.id.select_junior_btn).performClick();
        assertEquals(2, SettingStore.getLearnPhase(app));
        assertTrue(select.isFinishing());
        next(select, MainActivity.class);
    }

    private long assetVersion() throws Exception {
        try (InputStream in = app.getAssets().open("formula.info")) {
            // The asset must hold only a decimal number, since trim strips surrounding whitespace
            // and parseLong throws on anything else.
            return Long.parseLong(new String(in.readAllBytes()).trim());
        }
    }

    private static long crc32(File file) throws Exception {
        CRC32 crc = new CRC32();
        // The whole file is read into memory before the checksum is computed.
        crc.update(Files.readAllBytes(file.toPath()));
        return crc.getValue();
    }
}
