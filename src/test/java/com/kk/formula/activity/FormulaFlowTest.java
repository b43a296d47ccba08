/*
 * Drives the formula screens under Robolectric: the splash copies the database, the main screen
 * opens a chapter catalog, and a chapter opens a detail screen with a vertical pager of web pages
 * and a side list. The helpers build on each other. openJuniorMathCatalog stores a learn phase and
 * waits for the catalog's chapters. openFirstChapter opens the detail screen from that catalog and
 * waits for three pages. swipe sends a down/up touch pair to the pager's first child. The tests
 * then check intent extras, toasts, titles, page counts, the page script bridge and both image
 * viewers.
 */
package com.kk.formula.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.formula.AppTestBase;
import com.kk.formula.R;
import com.kk.formula.data.HtmlTemplate;
import com.kk.formula.data.model.chapter.FormulaItem;
import com.kk.formula.data.model.formula.FormulaPage;
import com.kk.formula.provider.SettingStore;
import com.kk.formula.view.OpemSource.GestureImageView.GestureImageView;
import com.kk.formula.view.ScrollWebView;
import com.kk.formula.view.VerticalViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FormulaFlowTest extends AppTestBase {

    /**
     * Copies the database through the splash, then opens the junior maths catalog from the main
     * screen and waits for its chapters.
     */
    private ChapterCatalogActivity openJuniorMathCatalog() throws Exception {
        launchSplash();
        // Phase 2 is the value the phase picker's junior button stores, and the main screen reads
        // it on creation, so it has to be set before main is built.
        SettingStore.setLearnPhase(app, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen finish its posted work before the button is clicked.
        idle();
        main.findViewById(R.id.select_math_btn).performClick();
        ChapterCatalogActivity catalog = next(main, ChapterCatalogActivity.class);
        final ExpandableListView list = (ExpandableListView) catalog.findViewById(R.id.chapter_list);
        // The chapters arrive through posted work, so the test idles until the adapter holds
        // exactly two groups with two chapters each. Any other shape keeps it waiting.
        idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2
                && list.getExpandableListAdapter().getChildrenCount(0) == 2
                && list.getExpandableListAdapter().getChildrenCount(1) == 2);
        return catalog;
    }

    /**
     * Opens the detail screen from the catalog's first chapter; the views are not laid out, so
     * each page's content fits it exactly and every swipe reaches an edge.
     */
    private FormulaDetailActivity openFirstChapter(ChapterCatalogActivity catalog) throws Exception {
        ExpandableListView list = (ExpandableListView) catalog.findViewById(R.id.chapter_list);
        list.expandGroup(0);
        // Once group 0 is expanded, flat position 0 is its header and position 1 is its first
        // chapter.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        // The activity is brought up without setup's visible step, which is why its views are
        // never laid out.
        FormulaDetailActivity detail = Robolectric.buildActivity(FormulaDetailActivity.class, intent).create().start().resume().get();
        // Three pager children and three side-list rows mean the first chapter's pages have all
        // been added.
        idleUntil(() -> pager(detail).getChildCount() == 3 && sideList(detail).getCount() == 3);
        return detail;
    }

    private static VerticalViewPager pager(FormulaDetailActivity detail) {
        return (VerticalViewPager) detail.findViewById(R.id.view_pager);
    }

    private static ListView sideList(FormulaDetailActivity detail) {
        return (ListView) detail.findViewById(R.id.lsw);
    }

    private static String title(FormulaDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.detail_formula_info_text)).getText().toString();
    }

    /**
     * Both events go straight to the page's onTouchEvent, 100 ms apart, over a 200-pixel vertical
     * distance. up=true ends at y=100, which moves to the next page. up=false ends at y=500, which
     * moves to the previous one.
     */
    private static void swipe(FormulaDetailActivity detail, boolean up) {
        // The gesture always goes to child 0, whatever the pager's current item is.
        View page = pager(detail).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        page.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        page.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, up ? 100 : 500, 0));
    }

    @Test
    public void catalogShowsGroupsAndChaptersAndOpensDetail() throws Exception {
        ChapterCatalogActivity catalog = openJuniorMathCatalog();
        assertEquals("初中数学", ((TextView) catalog.findViewById(R.id.subject_name_text)).getText().toString());
        ExpandableListAdapter adapter = ((ExpandableListView) catalog.findViewById(R.id.chapter_list)).getExpandableListAdapter();
        assertEquals("七年级上册", adapter.getGroup(0));

        ExpandableListView list = (ExpandableListView) catalog.findViewById(R.id.chapter_list);
        list.expandGroup(1);
        list.performItemClick(null, 3, 0);
        Intent detail = shadowOf(catalog).getNextStartedActivity();
        assertEquals(FormulaDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Chapter id 4 and its name come from the clicked row. Subject id 1 matches the maths
        // button pressed in openJuniorMathCatalog.
        assertEquals(4, detail.getIntExtra("param_chapter_id", 0));
        assertEquals("勾股定理", detail.getStringExtra("param_chapter_name"));
        assertEquals(1, detail.getIntExtra("param_subject_id", 0));

        // a later result whose first group has no name: the named group still gets its chapters
        FormulaItem unnamed = new FormulaItem();
        FormulaItem named = new FormulaItem();
        named.groupName = "七年级上册";
        // The result is fed in directly. Index 2 is the first group after the two loaded ones, and
        // the wait ends once it holds two chapters.
        catalog.onResult(2, Arrays.asList(unnamed, named));
        idleUntil(() -> adapter.getChildrenCount(2) == 2);
        assertEquals("有理数", ((FormulaItem) adapter.getChild(2, 0)).name);

        // This local back-to-home broadcast is what finishes the catalog. idle delivers it before
        // the check.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.kk.formula.broadcast_back_to_home"));
        idle();
        assertTrue(catalog.isFinishing());
    }

    @Test
    public void catalogClosesWithoutIdsAndToastsEmptyResult() throws Exception {
        // Without summary and subject extras, the catalog finishes during setup.
        assertTrue(Robolectric.buildActivity(ChapterCatalogActivity.class).setup().get().isFinishing());
        launchSplash();
        // Summary 2 with subject 4 gives an empty chapter result here, so the catalog shows the
        // empty-result toast and stays open.
        Intent intent = new Intent(app, ChapterCatalogActivity.class).putExtra("param_summary_id", 2).putExtra("param_subject_id", 4);
        ChapterCatalogActivity catalog = Robolectric.buildActivity(ChapterCatalogActivity.class, intent).setup().get();
        idleUntil(() -> catalog.getString(R.string.chapter_result_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(catalog.isFinishing());
    }

    @Test
    public void detailShowsPagesAndSwipesThroughChapters() throws Exception {
        FormulaDetailActivity detail = openFirstChapter(openJuniorMathCatalog());
        WebView first = (WebView) pager(detail).getChildAt(0);
        String html = shadowOf(first).getLastLoadDataWithBaseURL().data;
        // Each page's HTML begins with the shared template and then holds the chapter content.
        assertTrue(html.startsWith(HtmlTemplate.getTemplate()) && html.contains("数轴"));
        assertEquals("有理数", title(detail));

        // Swiping back on the first page of the first chapter only raises the first-formula toast.
        swipe(detail, false);
        assertEquals(detail.getString(R.string.first_formula), ShadowToast.getTextOfLatestToast());
        // A forward swipe moves the pager and the side list's checked row together.
        swipe(detail, true);
        assertEquals(1, pager(detail).getCurrentItem());
        assertEquals(1, sideList(detail).getCheckedItemPosition());
        swipe(detail, true);
        // The third forward swipe leaves the last page of the first chapter, and the title
        // switches to the next chapter, whose pages number two.
        swipe(detail, true);
        assertEquals("整式的加减", title(detail));
        idleUntil(() -> pager(detail).getChildCount() == 2 && sideList(detail).getCount() == 2);
        // Swiping back from the start of the second chapter reloads the first chapter with its
        // three pages.
        swipe(detail, false);
        assertEquals("有理数", title(detail));
        idleUntil(() -> pager(detail).getChildCount() == 3);
        // These swipes end in a two-page chapter. Two more forward swipes then raise the
        // last-formula toast.
        for (int i = 0; i < 3; i++) {
            swipe(detail, true);
        }
        idleUntil(() -> pager(detail).getChildCount() == 2);
        swipe(detail, true);
        swipe(detail, true);
        assertEquals(detail.getString(R.string.last_formula), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.back_btn).performClick();
        assertTrue(detail.isFinishing());
        // an empty page list that arrives once the page fragment is detached is dropped
        new FormulaDetailContentFragment().onResult(3, new ArrayList<FormulaPage>());
    }

    @Test
    public void detailDrawerJumpsToFormulaAndButtonsClose() throws Exception {
        ChapterCatalogActivity catalog = openJuniorMathCatalog();
        FormulaDetailActivity detail = openFirstChapter(catalog);
        detail.findViewById(R.id.detail_more_btn).performClick();
        ListView side = sideList(detail);
        // The more button opens the side list. Clicking row 2 (id 3) jumps the pager straight to
        // item 2.
        side.performItemClick(side.getAdapter().getView(2, null, side), 2, 3);
        assertEquals(2, pager(detail).getCurrentItem());

        detail.findViewById(R.id.detail_home_btn).performClick();
        // The detail screen finishes at once. The catalog finishes only after idle delivers the
        // posted work.
        idle();
        assertTrue(detail.isFinishing());
        assertTrue(catalog.isFinishing());
        // Without chapter extras, the detail screen finishes during setup.
        assertTrue(Robolectric.buildActivity(FormulaDetailActivity.class).setup().get().isFinishing());
    }

    @Test
    public void detailPageScriptOpensImageAndShowsDialogs() throws Exception {
        FormulaDetailActivity detail = openFirstChapter(openJuniorMathCatalog());
        WebView page = (WebView) pager(detail).getChildAt(0);
        // The page exposes a JavaScript interface named "kkdict". Its methods are invoked by
        // reflection, as the page script would call them.
        Object bridge = shadowOf(page).getJavascriptInterface("kkdict");
        Method view = bridge.getClass().getMethod("viewFormulaImg", String.class);
        // setAccessible lets the call go through even when the bridge class is not public.
        view.setAccessible(true);
        view.invoke(bridge, "iVBORw0KGgo=");
        idle();
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(ScaleImageWebViewActivity.class.getName(), image.getComponent().getClassName());
        // The string handed to the bridge reaches the image viewer unchanged as its base64 extra.
        assertEquals("iVBORw0KGgo=", image.getStringExtra("param_img_base64"));

        final boolean[] confirmed = new boolean[1];
        // The receiver stores the dialog's answer, so the test can see whether the confirm was
        // accepted.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // The chrome client replaces the system confirm with the app's own dialog and shows the
        // script's message in text_content.
        shadowOf(page).getWebChromeClient().onJsConfirm(page, null, "删除？", result);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("删除？", ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        // ok confirms the JsResult and dismisses the dialog.
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(confirmed[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Method close = bridge.getClass().getMethod("close");
        close.setAccessible(true);
        // close finishes the detail activity once idle runs the posted work.
        close.invoke(bridge);
        idle();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void imageWebViewerShowsImageAndClosesOnTap() {
        Intent intent = new Intent(app, ScaleImageWebViewActivity.class).putExtra("param_img_base64", "iVBORw0KGgo=");
        ScaleImageWebViewActivity viewer = Robolectric.buildActivity(ScaleImageWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) viewer.findViewById(R.id.web_content);
        // The viewer wraps the extra in an image data URI of PNG type inside the HTML it loads.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("src=\"data:image/png;base64,iVBORw0KGgo=\""));
        long now = SystemClock.uptimeMillis();
        // This is a tap: down and up at the same point, 50 ms apart. Idling for a second lets any
        // delayed tap handling run before the check.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(viewer.isFinishing());

        // Without an image extra, the viewer finishes during setup.
        assertTrue(Robolectric.buildActivity(ScaleImageWebViewActivity.class).setup().get().isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gestureImageViewerDecodesOrToastsAndClosesOnBackground() throws Exception {
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        Intent intent = new Intent(app, ScaleImageViewActivity.class).putExtra("param_img_base64", png);
        ScaleImageViewActivity viewer = Robolectric.buildActivity(ScaleImageViewActivity.class, intent).setup().get();
        GestureImageView image = (GestureImageView) viewer.findViewById(R.id.scale_image_large);
        // Decoding finishes off the setup path, so the test waits for the drawable to appear.
        idleUntil(() -> image.getDrawable() != null);
        viewer.findViewById(R.id.scale_bg_id).performClick();
        assertTrue(viewer.isFinishing());

        // The same intent is reused with a string that cannot be shown, which should produce the
        // can't-show-image toast.
        intent.putExtra("param_img_base64", "AAAA");
        Robolectric.buildActivity(ScaleImageViewActivity.class, intent).setup();
        idleUntil(() -> "无法显示图片".equals(ShadowToast.getTextOfLatestToast()));
    }
}
