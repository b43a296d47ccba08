/*
 * Shows a web page in a full-screen WebView, chosen by the integer "flg" intent extra. onCreate
 * builds the layout in code and configures the WebView: JavaScript, zoom, DOM storage, an app
 * cache in the app's cache directory, and a default zoom picked from screen density. It then loads
 * the page for the flag and installs UrlLoadingWebViewClient to route link clicks. Back steps
 * through the WebView history before leaving, and onDestroy clears all cookies and the cache
 * before destroying the WebView.
 */
package com.kk.formula.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.kk.formula.util.DebugGuard;

public class PolicyWebActivity extends Activity implements View.OnClickListener{

    private WebView webView;
    /**
     * Value of the "flg" extra, 0 when absent; only 1 and 2 lead to a page load.
     */
    private int flag;


    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = getIntent().getIntExtra("flg",0);

        LinearLayout main = new LinearLayout(this);
        main.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main.setLayoutParams(mainLayoutParams);
        setContentView(main);

        webView = new WebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main.addView(webView, layoutParams);

        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled exists from API 19, hence the version check; remote
            // debugging follows DebugGuard.isDebuggable().
            WebView.setWebContentsDebuggingEnabled(DebugGuard.isDebuggable());
        }

        settings.setJavaScriptEnabled(true);
        //设置JS可以直接打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置此属性，页面的大小随着WEBVIEW的大小改变
        settings.setUseWideViewPort(true);
        // The NARROW_COLUMNS call further down runs after this one, so that is the layout
        // algorithm that takes effect.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Built-in zoom is turned on below, so pinch zoom works without the on-screen buttons.
        settings.setDisplayZoomControls(false);// 去掉webview右下角的加减号
        //支持javaScript
        settings.setJavaScriptEnabled(true);
        //允许访问文件
        settings.setAllowFileAccess(true);
        // 设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // densityDpi is the screen's dpi bucket, compared below against the standard
        // DisplayMetrics constants.
        int density = metrics.densityDpi;
        // XHIGH (320) and TV (213) also get FAR, and any other density falls back to MEDIUM.
        if (density == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);


        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getApplication().getCacheDir().getAbsolutePath());
        //启用数据库
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);

        // Flag values other than 1 and 2 skip loading, which leaves the WebView blank.
        if (flag == 1){
            webView.loadUrl("");
        }

        if (flag == 2){
            webView.loadUrl("");
        }

        // Routes each link the page follows through UrlLoadingWebViewClient, which sends non-http
        // links to other apps and finishes this activity if a link cannot be handled.
        webView.setWebViewClient(new UrlLoadingWebViewClient(PolicyWebActivity.this));


    }

    /**
     * Cookies are removed through the process-wide CookieManager, so this clears them for every
     * WebView in the app, not just this one. The WebView is detached from its clients, has
     * JavaScript turned off and its cache cleared before destroy(). The field is then nulled so
     * nothing uses it after destruction.
     */
    @Override
    protected void onDestroy() {

        // remove cookies
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Back first pops the WebView's own history. Only when there is none does it call
     * onBackPressed, which finishes the activity by default. Other keys fall through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
}
