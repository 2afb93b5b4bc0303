/*
 * Supplies the home banner pages: each page is an ImageView loaded by Glide from imageUrls, and
 * the link for the tap comes from gotoList at the same index. A tap logs an analytics event and
 * then either broadcasts a GO_TO_ code to the home page or loads the link in the shared web view.
 * The web view and scroll view belong to the home page and are shown or blocked from here.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnovan.GlobalUtils.GAUtils;
import com.telnovan.GlobalUtils.LoginECByToken;

import java.util.ArrayList;

/**
 * Home banner pager, one image page per banner. A tapped banner with a GO_TO_ code is sent to the
 * home page as HOME_VIEWPAGER_CLICK; any other link opens in the home page's web view.
 */
public class HomePagerAdapter extends PagerAdapter {

    private Context mContext;
    private WebView webView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ScrollView scrollView;
    private ArrayList<String> imageUrls;
    /**
     * This list is indexed the same way as imageUrls and can be shorter; pages with no entry do
     * nothing on a tap.
     */
    private ArrayList<String> gotoList;

    public HomePagerAdapter(Context context, WebView webView, FirebaseAnalytics firebaseAnalytics,
                            ScrollView scrollView, ArrayList<String> imageUrls, ArrayList<String> gotoList) {
        mContext = context;
        this.webView = webView;
        mFirebaseAnalytics = firebaseAnalytics;
        this.scrollView = scrollView;
        this.imageUrls = imageUrls;
        this.gotoList = gotoList;
    }

    @Override
    public int getCount() {
        // The page count comes from the image list alone.
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView that instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(mContext).load(imageUrls.get(position)).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default page (no banner data) has no link.
                if (position >= gotoList.size()) return;
                String url = gotoList.get(position);
                // A null or empty link ends the tap before anything is logged.
                if (url == null || url.equals("")) return;

                Bundle params = GAUtils.GetGlobleGAData(mContext, new Bundle());
                // The event name includes the page index, so the third banner logs "banner2".
                mFirebaseAnalytics.logEvent("banner" + position, params);

                if (url.startsWith("GO_TO_")) {
                    Intent intent = new Intent("HOME_VIEWPAGER_CLICK");
                    // setPackage limits delivery to receivers inside this app.
                    intent.setPackage(mContext.getPackageName());
                    // The whole code, prefix included, is passed on for the home page to act on.
                    intent.putExtra("HomeViewPagerEvent", url);
                    mContext.sendBroadcast(intent);
                } else {
                    // The link and the web view are handed to LoginECByToken, and the web view is
                    // made visible.
                    new LoginECByToken(mContext, webView, url).LoginECByToken();
                    webView.setVisibility(View.VISIBLE);
                    // The page stays still while the web view is shown.
                    scrollView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }
            }
        });

        // The same view is added and returned, which is what lets isViewFromObject match it.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the page from the container is enough here, because nothing else holds it.
        container.removeView((View) object);
    }
}
