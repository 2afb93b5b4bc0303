/*
 * Shows one WebView whose address is taken from the comma-separated AppData.app58 value.
 * onCreateView sets up the WebView, with JavaScript, DOM storage, a wide viewport and pinch zoom
 * without on-screen buttons. onViewCreated then names the page and loads the address, so it relies
 * on webView being set first.
 */
package com.telnovan.TabFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.AppData;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

public class MemberFunctionsWebViewFragment extends BaseFragment {
    private Context mContext;
    private Activity mActivity;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_member_functions_webview, null);
        // With a plain WebViewClient set, links load inside this WebView and are not passed to
        // another app.
        WebViewClient webViewClient = new WebViewClient();

        webView = v.findViewById(R.id.wv_webview);

        // Initialize webview.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Now, set a web-view client and a chrome client.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Pinch zoom is on while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setDomStorageEnabled(true);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext = null;
        mActivity = null;
        webView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mContext == null) {
            mContext = getContext();
        }

        if (mActivity == null) {
            mActivity = getActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mContext == null) {
            mContext = getContext();
        }

        if (mActivity == null) {
            mActivity = getActivity();
        }

        ViewControl.setPageName_string(mContext.getResources().getString(R.string.page_member_functions));
        // The second comma-separated item is the address, e.g. "a,b,c" gives "b". Without a comma,
        // or with "a," where split drops the trailing empty item, url stays "".
        String url = "";
        if (AppData.app58.contains(",")) {
            String[] items = AppData.app58.split(",");
            if (items.length >= 2)
            url = items[1];
        }

        webView.loadUrl(url);
    }
}
