/*
 * Builds a web view and loads the link from the "HOME_FLOOR_LIST_LINK_URL" argument. The link is
 * read with getSerializable and cast to String, so the caller must store a String under that key.
 */
package com.telnovan.PageFragmentHomeFloorList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.R;

/**
 * Shows the floor activity link given as "HOME_FLOOR_LIST_LINK_URL" in a web view.
 */
public class HomeFloorListWebViewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_functions_webview, container, false);
        WebView webView = view.findViewById(R.id.wv_webview);
        // JavaScript and DOM storage are both switched on before loadUrl, so the very first page
        // load already has them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // links stay in this page
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl((String) getArguments().getSerializable("HOME_FLOOR_LIST_LINK_URL"));
        return view;
    }
}
