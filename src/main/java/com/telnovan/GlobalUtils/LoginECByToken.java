/*
 * Holds a WebView and a URL and loads the URL when asked; the context argument is not kept.
 */
package com.telnovan.GlobalUtils;

import android.content.Context;
import android.webkit.WebView;

/**
 * Opens a shop (EC) page in the given WebView for the member.
 */
public class LoginECByToken {

    private final WebView mWebView;
    private final String mUrl;

    public LoginECByToken(Context context, WebView webView, String url) {
        mWebView = webView;
        mUrl = url;
    }

    /** Loads the page in the WebView. */
    public void LoginECByToken() {
        // This is a method, not a constructor, despite its name; call it on the UI thread.
        mWebView.loadUrl(mUrl);
    }
}
