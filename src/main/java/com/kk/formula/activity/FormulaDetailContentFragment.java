/*
 * Shows the formulas of one chapter as a pager of WebViews, one page per FormulaPage, and moves
 * across chapters when the user scrolls past either end. The host passes the chapter in through
 * setFormulaData before the view is built. onViewCreated then finds the chapter's place in the
 * shared formulas list and asks DataManager for its pages, and onResult fills formulaList and sets
 * the adapter again, which creates the WebViews. Scrolling off a page edge turns the pager, or on
 * the first or last page switches formulaData to the neighbouring chapter and reloads. Page
 * scripts reach the fragment through a bridge that posts to a main-thread handler, and through
 * custom alert and confirm dialogs.
 */
package com.kk.formula.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.formula.R;
import com.kk.formula.data.DataManager;
import com.kk.formula.data.HtmlTemplate;
import com.kk.formula.data.callback.ResultListener;
import com.kk.formula.data.model.chapter.FormulaItem;
import com.kk.formula.data.model.formula.FormulaPage;
import com.kk.formula.data.model.chapter.ChapterParams;
import com.kk.formula.stats.ErrorLogger;
import com.kk.formula.util.DebugGuard;
import com.kk.formula.view.ConfirmDialog;
import com.kk.formula.view.DurationScroller;
import com.kk.formula.view.MyDirectionalViewPager;
import com.kk.formula.view.ScrollWebView;
import com.kk.formula.view.VerticalViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公式详情内容界面
 */
public class FormulaDetailContentFragment extends Fragment implements View.OnClickListener,
        ResultListener {

    /**
     * webview加入js的接口名
     */
    private static final String jsBridgeName = "kkdict";

    /**
     * MSG_CLOSE and MSG_VIEW_IMAGE are the message codes FragmentHandler acts on.
     */
    private static final int MSG_CLOSE = 1;
    private static final int MSG_FINISH_ACTIVITY = 2;
    private static final int MSG_RESULT_LIST = 3;
    private static final int MSG_RESERVED_4 = 4;
    private static final int MSG_RESERVED_5 = 5;
    private static final int MSG_VIEW_IMAGE = 6;
    private static final String TAG = "FormulaContentFragment";

    private MyDirectionalViewPager viewPager;
    private TextView detailInfoText;
    /**
     * Static chapter list shared by every instance and set from outside; its order defines the
     * previous and next chapter, and currentIndex indexes into it.
     */
    public static List<FormulaItem> formulas;
    private ChapterParams formulaData;
    /**
     * Pages of the current chapter; the adapter reads its size and entries, so it is replaced only
     * in onResult, just before the adapter is set again.
     */
    private ArrayList<FormulaPage> formulaList = new ArrayList<FormulaPage>();
    /**
     * Position of formulaData's chapter in formulas, or -1 while it has not been found there.
     */
    private int currentIndex = -1;
    private FormulaPagerAdapter pagerAdapter;
    private JsInterface jsInterface;
    private FragmentHandler handler;
    /**
     * True until the first updateDetailInfo call, so the title set while binding views shows no
     * toast.
     */
    private boolean firstLoad = true;
    private ProgressBar loadingProgress;
    /**
     * WebView of the pager's primary page, set in setPrimaryItem; the progress bar follows only
     * this view.
     */
    private ScrollWebView currentWebView;
    /**
     * WebViews keyed by pager position, filled in instantiateItem and cleared in destroyItem.
     */
    private SparseArray<ScrollWebView> webViews = new SparseArray<>();
    private SelectionListener selectionListener;
    private DrawerLayout drawerLayout;

    /**
     * Called by each page's ScrollWebView when its content is scrolled to the top or bottom edge.
     */
    private ScrollWebView.EdgeListener scrollListener = new ScrollWebView.EdgeListener() {

        @Override
        public void onReachTop() {
            // On any page after the first, reaching the top only turns back one page.
            int curItem = viewPager.getCurrentItem();
            if (curItem > 0) {
                curItem--;
                viewPager.setCurrentItem(curItem, true);
            } else {
                // On the first page the previous chapter is loaded instead. For example, with
                // currentIndex 2, formulaData becomes formulas[1], its name is shown and toasted,
                // and its pages are requested; with currentIndex 0 or -1 only the first-formula
                // toast appears.
                if (currentIndex <= 0) {
                    Toast.makeText(getActivity(), R.string.first_formula, Toast.LENGTH_SHORT).show();
                } else {
                    int preIndex = currentIndex - 1;
                    if (preIndex >= 0 && preIndex <= formulas.size() - 1) {
                        currentIndex = preIndex;
                        FormulaItem preFormula = formulas.get(preIndex);
                        formulaData.setChapterId(preFormula.id);
                        formulaData.setChapterName(preFormula.name);
                        updateDetailInfo();
                        loadFormulaList();
                        if (selectionListener != null) {
                            selectionListener.onChapterSelected(preFormula.id);
                        }
                    }
                }

            }
        }

        @Override
        public void onReachBottom() {
            // Mirrors onReachTop: turns forward one page, and on the last page moves to
            // formulas[currentIndex + 1]. With currentIndex -1 and three chapters that is
            // formulas[0], while currentIndex 2 shows the last-formula toast.
            final int totalCount = formulaList.size();
            int curItem = viewPager.getCurrentItem();
            if (curItem < totalCount - 1) {
                curItem++;
                viewPager.setCurrentItem(curItem, true);
            } else {
                if (currentIndex >= formulas.size() - 1) {
                    Toast.makeText(getActivity(), R.string.last_formula, Toast.LENGTH_SHORT).show();
                } else {
                    int nextIndex = currentIndex + 1;
                    if (nextIndex >= 0 && nextIndex <= formulas.size() - 1) {
                        currentIndex = nextIndex;
                        FormulaItem nextFormula = formulas.get(nextIndex);
                        formulaData.setChapterId(nextFormula.id);
                        formulaData.setChapterName(nextFormula.name);
                        updateDetailInfo();
                        loadFormulaList();
                        if (selectionListener != null) {
                            selectionListener.onChapterSelected(nextFormula.id);
                        }
                    }
                }
            }
        }

    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reports the shown page's id to the host so it can follow the selection.
            FormulaPage page = formulaList.get(position);
            if (selectionListener != null) {
                selectionListener.onFormulaSelected(page.id);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement SelectionListener; otherwise the listener stays null, every
        // callback to it is skipped, and DebugGuard.failIfDebuggable is called.
        if (activity instanceof SelectionListener) {
            selectionListener = (SelectionListener) activity;
        } else {
            DebugGuard.failIfDebuggable();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_formula_detail_content, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Finds the chapter's index by id; if formulas is null, empty or lacks the id,
        // currentIndex stays -1. The page request is made either way.
        if (formulas != null && !formulas.isEmpty()) {
            final int count = formulas.size();
            for (int i = 0; i < count; i++) {
                FormulaItem item = formulas.get(i);
                if (formulaData.getChapterId() == item.id) {
                    currentIndex = i;
                    break;
                }
            }
        }
        loadFormulaList();
    }

    private void bindViews(View view) {
        View backBtn = view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        View homeBtn = view.findViewById(R.id.detail_home_btn);
        homeBtn.setOnClickListener(this);
        View moreBtn = view.findViewById(R.id.detail_more_btn);
        moreBtn.setOnClickListener(this);
        loadingProgress = (ProgressBar) view.findViewById(R.id.detail_loading_progress);
        detailInfoText = (TextView) view.findViewById(R.id.detail_formula_info_text);
        // Needs formulaData already set through setFormulaData, as it reads the chapter name.
        updateDetailInfo();
        jsInterface = new JsInterface();
        // Created here on the main thread, so the handler delivers bridge messages on that thread.
        handler = new FragmentHandler(this);
        viewPager = (MyDirectionalViewPager) view.findViewById(R.id.view_pager);
        // Keeps neighbouring pages' WebViews alive, so several pages load at once; that is why the
        // web client checks for the primary view.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new FormulaPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        replaceViewPagerScroller();
    }

    private void updateDetailInfo() {
        if (!TextUtils.isEmpty(formulaData.getChapterName())) {
            detailInfoText.setText(formulaData.getChapterName());
            // Later calls, which come from chapter changes in the edge listener, also toast the
            // new name. firstLoad is cleared even when the name is empty.
            if (!firstLoad && getActivity() != null) {
                Toast.makeText(getActivity(), formulaData.getChapterName(), Toast.LENGTH_SHORT).show();
            }
        }
        firstLoad = false;
    }

    private void replaceViewPagerScroller() {
        // Puts a DurationScroller into the field declared as x in VerticalViewPager on this pager
        // by reflection. If the field is missing or cannot be set, the stack trace is printed and
        // the pager keeps what it had.
        try {
            Field scrollerField = VerticalViewPager.class.getDeclaredField("x");
            scrollerField.setAccessible(true);
            DurationScroller scroller = new DurationScroller(viewPager.getContext());
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Drawer opened by the more button; without it that button does nothing.
     */
    public void setDrawerLayout(DrawerLayout layout) {
        drawerLayout = layout;
    }

    /**
     * Chapter to show. It must be set before the view is created, and the same object is later
     * changed in place when the chapter changes.
     */
    public void setFormulaData(ChapterParams data) {
        this.formulaData = data;
    }

    private class DetailWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            //判断是否外站请求
            String siteUrl = "";
            Pattern pattern = Pattern.compile("^(http://)([^/]*)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            while (matcher.find()) {
                siteUrl = matcher.group(2);
            }
            // A non-null response with no stream makes the WebView use it instead of fetching, so
            // the request gets no content; returning null lets the WebView load normally.
            if (!TextUtils.isEmpty(siteUrl)) {
                //外站则阻止请求
                return new WebResourceResponse(null, null, null);
            } else {
                //非外站请求不处理
                return null;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Offscreen pages load too, so only the primary page toggles the progress bar.
            if (view.equals(currentWebView)) {
                loadingProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view.equals(currentWebView)) {
                loadingProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            // Keeps ScrollWebView's scale factor in step with the zoom level.
            if (view != null && view instanceof ScrollWebView) {
                ((ScrollWebView) view).setScaleFactor(newScale);
            }
        }
    }

    private class FormulaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return formulaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Relies on instantiateItem having stored the view under the same position.
            ScrollWebView webView = webViews.get(position);
            container.removeView(webView);
            webViews.remove(position);
            webView.destroy();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //创建WebView
            ScrollWebView curWebViewer = new ScrollWebView(getActivity());
            curWebViewer.setVerticalScrollBarEnabled(false);

            WebSettings webSettings = curWebViewer.getSettings();
            // JavaScript must be on for page scripts to call the bridge added below.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // 设置打开js支持新窗口
            curWebViewer.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Exposes close and viewFormulaImg to page scripts under the name kkdict.
            curWebViewer.addJavascriptInterface(jsInterface, jsBridgeName);
            curWebViewer.setWebViewClient(new DetailWebViewClient());
            curWebViewer.setWebChromeClient(new JsDialogChromeClient());
            // Edge events from each page drive the page and chapter changes in scrollListener.
            curWebViewer.setOnScrollChangeListener(scrollListener);
            curWebViewer.setOverScrollMode(View.OVER_SCROLL_NEVER);

            //加载公式文档
            FormulaPage currentFormula = formulaList.get(position);
            if (currentFormula != null) {
                // The page HTML is appended to the shared template and loaded with a null base
                // URL; a page with empty html still gets a blank WebView added at its position.
                if (!TextUtils.isEmpty(currentFormula.html)) {
                    String detailTemplate = HtmlTemplate.getTemplate();
                    String html = detailTemplate + currentFormula.html;
                    curWebViewer.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            }
            container.addView(curWebViewer);
            webViews.put(position, curWebViewer);
            return curWebViewer;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Skips positions past the end of the list.
            if (formulaList.size() > position) {
                currentWebView = webViews.get(position);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone on a data change, so all WebViews are rebuilt from
            // the new list.
            return POSITION_NONE;
        }
    }

    private boolean isActivityAlive() {
        // True only while attached to an activity that exists and is not finishing.
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    private void loadFormulaList() {
        // Request type 3 comes back through onResult's case 3 with the chapter's pages, and this
        // fragment is the callback.
        DataManager.getInstance().request(3,
                formulaData.getSubjectId(), formulaData.getChapterId(),
                65535L, this);
    }

    private void selectFormula(int formulaId) {
        formulaData.setSummaryId(formulaId);
        DataManager.getInstance().request(1, formulaId,
                65535L, this);
    }

    @Override
    public void onResult(int type, Object data) {
        switch (type) {
            case 3:
                // 公式列表
                List<FormulaPage> list = (List<FormulaPage>) data;
                // A null or empty result keeps the current pages and only shows a toast while
                // attached.
                if (list == null || list.isEmpty()) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.formula_result_empty, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Pages are replaced only while the activity is alive, and setting the adapter
                    // again rebuilds every page from the new list.
                    if (isActivityAlive()) {
                        formulaList.clear();
                        formulaList.addAll(list);
                        viewPager.setAdapter(pagerAdapter);
                    }
                }
                break;
            case 1:

                break;
            default:
                // Unknown result types are passed to DebugGuard.failIfDebuggableCode.
                DebugGuard.failIfDebuggableCode(type);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                getActivity().finish();
                break;
            case R.id.detail_home_btn: {
                //回首页
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.kk.formula.broadcast_back_to_home"));
                getActivity().finish();
            }
            break;
            case R.id.detail_more_btn:
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
        }
    }

    /**
     * Page scripts call these methods on a WebView background thread, so they only post messages
     * to handler, which acts on the main thread.
     */
    private class JsInterface {
        @JavascriptInterface
        public void close() {

            handler.sendEmptyMessage(MSG_CLOSE);
        }

        @JavascriptInterface
        public void viewFormulaImg(String url) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_VIEW_IMAGE;
            msg.obj = url;
            msg.sendToTarget();
        }
    }

    private static class FragmentHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a destroyed fragment reachable; messages that
         * arrive after it is collected are dropped.
         */
        private WeakReference<FormulaDetailContentFragment> fragmentRef;

        public FragmentHandler(FormulaDetailContentFragment fragment) {
            fragmentRef = new WeakReference<FormulaDetailContentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FormulaDetailContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_VIEW_IMAGE:
                        // The viewer opens only when the payload is a String; the click is logged
                        // either way while attached.
                        if (msg.obj instanceof String) {
                            fragment.openImageViewer((String) msg.obj);
                        }
                        if (fragment.getActivity() != null) {
                            ErrorLogger.log(fragment.getActivity(),
                                    "formula_detail_image_click");
                        }
                        break;
                    case MSG_CLOSE:
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().finish();
                        }
                        break;
                }
            }
        }
    }

    private class JsDialogChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Returning true tells the WebView the alert is handled, so no default dialog appears;
            // OK confirms the result and cancelling the dialog cancels it.
            if (isActivityAlive()) {
                final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitle(message);
                dialog.setShowCancel(false);
                dialog.setOkText(R.string.ok);
                dialog.setOkListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        result.confirm();
                        dialog.dismiss();
                    }
                });
                dialog.setDismissListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        result.cancel();
                    }
                });
                dialog.show();
            }

            return true;
        }

        // 覆写确定、取消对话框
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // Works like the alert handler but adds a cancel button, which cancels the result,
            // while OK confirms it.
            if (isActivityAlive()) {
                final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitle(message);
                dialog.setCancelText(R.string.cancel);
                dialog.setOkText(R.string.ok);
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                        dialog.dismiss();
                    }
                });
                dialog.setOkListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        result.confirm();
                        dialog.dismiss();
                    }
                });

                // 对话框旁边取消事件 默认为取消
                dialog.setDismissListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        result.cancel();
                    }
                });
                dialog.show();
            }

            return true;
        }

    }

    private void openImageViewer(String url) {
        // Passes the page's string on unchanged under the extra key param_img_base64.
        Intent intent = new Intent(getActivity(), ScaleImageWebViewActivity.class);
        intent.putExtra("param_img_base64", url);
        startActivity(intent);
    }

    public void scrollToFormula(int id) {
        // Ids of zero or below are ignored. Otherwise it jumps without animation to the first page
        // with that id, and does nothing if none matches.
        if (id <= 0) {
            return;
        }
        final int count = formulaList.size();
        for (int i = 0; i < count; i++) {
            FormulaPage page = formulaList.get(i);
            if (page.id == id) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    /**
     * Callbacks to the host activity: a chapter id when the edge listener changes chapter, and a
     * formula id when a page is selected.
     */
    public interface SelectionListener {

        void onChapterSelected(int chapterId);

        void onFormulaSelected(int formulaId);
    }
}
