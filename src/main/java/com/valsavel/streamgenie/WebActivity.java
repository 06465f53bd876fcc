/*
 * Shows the page whose address the caller puts in the static loadUrl field before starting this
 * activity, in a full-screen WebView with JavaScript enabled.
 */
package com.valsavel.streamgenie;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page a banner points to.
 */
public class WebActivity extends Activity {

    public static String loadUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(loadUrl);
    }
}
