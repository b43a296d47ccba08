/*
 * Decides where links clicked in PolicyWebActivity's WebView open. http and https URLs load in the
 * same WebView, and other schemes go to another app through an ACTION_VIEW intent.
 */
package com.kk.formula.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlLoadingWebViewClient extends WebViewClient {

    final PolicyWebActivity activity;

    UrlLoadingWebViewClient(final PolicyWebActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView this method handled the URL. A URL with no scheme makes
        // getScheme() return null and throws, and startActivity throws when no app handles the
        // intent. Either exception is caught, the activity finishes and false is returned.
        try {
            // Non-http schemes are handed to other apps
            if (!Uri.parse(url).getScheme().contains("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
            return false;
        }
    }


}
