/*
 * Exercises the main screen and the screens behind it under Robolectric, starting each test from
 * the phase picker through openMain. The tests check the summary and subject ids each subject
 * button sends for the stored phase. They check the right-hand drawer swapping formula and setting
 * content, the about screen's version, tap counter, clipboard and toasts, and the user protocol
 * page.
 */
package com.kk.formula.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.kk.formula.AppTestBase;
import com.kk.formula.R;
import com.kk.formula.provider.SettingStore;
import com.kk.formula.service.WorkService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreensTest extends AppTestBase {

    private MainActivity openMain() {
        SelectLearnPhaseActivity select = Robolectric.buildActivity(SelectLearnPhaseActivity.class).setup().get();
        // The junior button stores phase 2 and opens the main screen. idle then lets main's posted
        // work finish.
        select.findViewById(R.id.select_junior_btn).performClick();
        MainActivity main = next(select, MainActivity.class);
        idle();
        return main;
    }

    @Test
    public void mainScreenOpensCatalogsForStoredPhaseAndChangesPhase() {
        MainActivity main = openMain();
        main.findViewById(R.id.select_physical_btn).performClick();
        Intent catalog = shadowOf(main).getNextStartedActivity();
        assertEquals(ChapterCatalogActivity.class.getName(), catalog.getComponent().getClassName());
        // For junior physics, the summary id equals the stored phase 2 and the subject id is 2.
        assertEquals(2, catalog.getIntExtra("param_summary_id", 0));
        assertEquals(2, catalog.getIntExtra("param_subject_id", 0));

        main.findViewById(R.id.learn_phase_layout).performClick();
        // Picking senior in the dialog stores 3, updates the label and closes the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.senior_toggle_layout).performClick();
        assertEquals(3, SettingStore.getLearnPhase(app));
        assertEquals(main.getString(R.string.senior_text),
                ((TextView) main.findViewById(R.id.learn_phase_selected_text)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.select_chemistry_btn).performClick();
        catalog = shadowOf(main).getNextStartedActivity();
        // After the switch, the summary id follows the new phase 3, and chemistry sends subject id
        // 3.
        assertEquals(3, catalog.getIntExtra("param_summary_id", 0));
        assertEquals(3, catalog.getIntExtra("param_subject_id", 0));
    }

    @Test
    public void drawerSwitchesBetweenFormulaAndSettingScreens() {
        MainActivity main = openMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.lotMainDrawer);
        main.findViewById(R.id.bar_drawer_menu_btn).performClick();
        // The drawer's slide runs on delayed messages, so a second of looper time passes first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No frame is drawn on this host, so the drawer's settle step is run as a frame would.
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(Gravity.RIGHT));

        // The setting button closes the drawer and replaces the subject buttons with the settings
        // content.
        main.findViewById(R.id.side_setting_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertFalse(drawer.isDrawerVisible(Gravity.RIGHT));
        assertNotNull(main.findViewById(R.id.about_layout));
        assertNull(main.findViewById(R.id.select_math_btn));

        main.findViewById(R.id.side_main_btn).performClick();
        idle();
        assertNotNull(main.findViewById(R.id.select_math_btn));
        assertNull(main.findViewById(R.id.about_layout));
    }

    @Test
    public void aboutShowsVersionCopiesPushIdEveryThirdTapAndShowsChannel() {
        // WorkService is created from the service intent the app has already queued, before the
        // about screen is opened.
        Robolectric.buildService(WorkService.class, shadowOf(app).getNextStartedService()).create();
        MainActivity main = openMain();
        main.findViewById(R.id.side_setting_btn).performClick();
        idle();
        main.findViewById(R.id.about_layout).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("v1.2.4", ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        about.findViewById(R.id.image_icon).performClick();
        about.findViewById(R.id.image_icon).performClick();
        // Two taps copy nothing. The clipboard gets the id only on the third tap.
        assertFalse(clipboard.hasPrimaryClip());
        about.findViewById(R.id.image_icon).performClick();
        // The copied text must be the fixed prefix followed by 32 lowercase hex digits.
        assertTrue(clipboard.getText().toString().matches("GetuiClientId: [0-9a-f]{32}"));
        assertEquals("Push Key Copied!", ShadowToast.getTextOfLatestToast());

        // A long press on the channel view toasts the channel text.
        about.findViewById(R.id.view_channel).performLongClick();
        assertEquals("kk(Release Piracy)1009", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.user_protocol_text).performClick();
        assertEquals(UserProtocolActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.image_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void userProtocolShowsTextAndCloses() {
        // The about screen is built directly here, so the protocol link works without the main
        // screen.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.user_protocol_text).performClick();
        UserProtocolActivity protocol = next(about, UserProtocolActivity.class);
        assertNotNull(findText(protocol.getWindow().getDecorView(), protocol.getString(R.string.user_protocol)));
        protocol.findViewById(R.id.setting_close_button_id).performClick();
        assertTrue(protocol.isFinishing());
    }
}
