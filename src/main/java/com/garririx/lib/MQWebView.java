/*
 * A WebViewClient that logs page start, page finish, resource loads, load errors and SSL errors
 * under the MQLib tag. Each override first calls super, so default WebView behavior is kept. Any
 * link that is followed is loaded back into the same view.
 */
package com.garririx.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MQWebView extends WebViewClient {


    private final String TAG = "MQLib";
    private Activity mActivity;

    MQWebView(Activity activity){
        mActivity = activity;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Log.d(TAG, "onLoadResource...");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(TAG, "onPageFinished...");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d(TAG, "onPageStarted...");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d(TAG, "onReceivedError...");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The superclass default cancels the request, so a page with a certificate error does not
        // load; this override only adds a log line.
        super.onReceivedSslError(view, handler, error);
        Log.d(TAG, "onReceivedSslError...");
    }

    /**
     * Returning true after loadUrl tells WebView the navigation is already handled, so no other
     * app is asked to open the link.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // 所有跳转的链接都在当前webView中加载
        view.loadUrl(url);
        return true;
    }
}
