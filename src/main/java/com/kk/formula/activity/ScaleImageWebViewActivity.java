/*
 * Shows a Base64-encoded image in a zoomable WebView instead of a native image view. onCreate
 * reads the "param_img_base64" extra and splices it into an HTML template as a PNG data URI. It
 * loads the result and finishes the activity when ImageWebView reports a tap on the image.
 */
package com.kk.formula.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.kk.formula.R;
import com.kk.formula.util.DebugGuard;
import com.kk.formula.view.ImageWebView;

public class ScaleImageWebViewActivity extends BaseActivity {

    final private static String TAG = "ScaleImageWebViewActivity";

    private ImageWebView webView;
    /**
     * The CSS centres the image on the page and caps its width at the viewport. onCreate replaces
     * the "####" placeholder with the Base64 text.
     */
    private String htmlTemplate = "<html>" +
            "<head><style type=\"text/css\">" +
            "img{" +
            "position: absolute;" +
            "top: 0;" +
            "left: 0;" +
            "right: 0;" +
            "bottom: 0;" +
            "margin: auto;" +
            "max-width:100%;" +
            "}" +
            "</style></head>" +
            "<body bgcolor=\"#f6f6f6\"><img src=\"data:image/png;base64,####\" /></body></html>";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ac_scale_image_webview);

        final Intent intent = getIntent();
        final String imgBase64 = intent.getStringExtra("param_img_base64");
        // Same guard as the native image viewer: an empty extra calls
        // DebugGuard.failIfDebuggable() and closes the screen before any view is touched.
        if (TextUtils.isEmpty(imgBase64)) {
            DebugGuard.failIfDebuggable();
            ScaleImageWebViewActivity.this.finish();
            return;
        }

        webView = (ImageWebView) this.findViewById(R.id.web_content);

        // 设置支持webView使用js
        webView.getSettings().setJavaScriptEnabled(true);

        // 不显示垂直滚动条
        webView.setVerticalScrollBarEnabled(false);

        // 设置支持缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists from API 11. Older devices keep the zoom buttons, and
        // newer ones pinch-zoom without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new ContentWebViewClient());
        webView.setWebChromeClient(new ContentWebChromeClient());

        // String.replace swaps every "####", and the template holds exactly one. The image is
        // inline, so no base URL is needed to resolve it.
        String content = htmlTemplate.replace("####", imgBase64);
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        webView.setImageClickListener(new ImageWebView.ImageClickListener() {
            @Override
            public void onImageClick() {
                ScaleImageWebViewActivity.this.finish();
            }
        });
    }


    /**
     * Setting a WebViewClient keeps navigation inside this WebView rather than handing URLs to
     * another app. Neither client adds behaviour of its own.
     */
    private class ContentWebViewClient extends WebViewClient {

    }

    private class ContentWebChromeClient extends WebChromeClient {

    }
}
