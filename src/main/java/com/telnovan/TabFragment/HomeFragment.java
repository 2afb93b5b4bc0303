/*
 * Builds the home tab: an auto-advancing banner pager, three counters for points and balances,
 * shortcut tiles, a news list, horizontal floor and goods strips, one featured region, and an
 * in-page WebView that opens tapped links. onCreateView inflates and sizes the views.
 * onViewCreated starts a member login, fills every section from the AppData lists on worker
 * threads that post back to the UI thread, runs the balance queries and starts the banner timer.
 * Every tap ends in customizedBtnClick, which swaps in another fragment for a GO_TO_ code, or in
 * OpenECUrlAndAutoLogin, which loads the URL into the WebView. onResume registers and onStop
 * unregisters the banner-tap receiver, and onDestroy nulls the shared fields that the worker
 * threads test before touching views.
 */
package com.telnovan.TabFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnovan.Adapter.HomeFloorListAdapter;
import com.telnovan.Adapter.HomeGoodsListAdapter;
import com.telnovan.Adapter.HomeNewsListAdapter;
import com.telnovan.Adapter.HomePagerAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.AppData;
import com.telnovan.GlobalUtils.CheckUtils;
import com.telnovan.GlobalUtils.GAUtils;
import com.telnovan.GlobalUtils.GPSTracker;
import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.GlobalUtils.HomeNewsListView;
import com.telnovan.GlobalUtils.LoginECByToken;
import com.telnovan.GlobalUtils.MemberInfoData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.InfoItem.HomeItem;
import com.telnovan.PageFragmentCheckPoint.CheckPointFragment;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponFragment;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponMoreFragment;
import com.telnovan.PageFragmentEWallet.EWalletFragment;
import com.telnovan.PageFragmentEvent.EventTypeFragment;
import com.telnovan.PageFragmentFood.FoodInfoWebViewFragment;
import com.telnovan.PageFragmentGiftBox.GiftBoxFragment;
import com.telnovan.PageFragmentHomeFloorList.HomeFloorListFragment;
import com.telnovan.PageFragmentInviteFriends.InviteFriendsFragment;
import com.telnovan.PageFragmentLuckyGame.LuckyGameFragment;
import com.telnovan.PageFragmentLuckyNumber.LuckyNumberFragment;
import com.telnovan.PageFragmentRestaurant.RestaurantFragment;
import com.telnovan.PostAsync.CheckBalanceAmountAsync;
import com.telnovan.PostAsync.CheckEWalletBalanceAsync;
import com.telnovan.PostAsync.MemberLoginAsync;
import com.telnovan.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fields here are shared between the UI thread and the worker threads started from onViewCreated,
 * so those workers re-check mContext and mActivity for null before each step and give up once
 * onDestroy has cleared them.
 */
public class HomeFragment extends BaseFragment {

    private static final int SHOW_LIST_VIEW    = 0;
    private static final int NOTHING_TO_SHOW   = 1;

    //For Home page view pager
    private ViewPager viewPager;

    /**
     * The layout-wait thread in onViewCreated also waits for this image to get a measured height,
     * but only while the featured region is visible.
     */
    private ImageView iv_fb_region;

    //For Home page listview(Advertisement)
    private HomeNewsListView homeNewsListView;
    /**
     * Filled by setFloor and setGoods; each strip is hidden in
     * loadingHomePagePicsAndGoodsButtonData when its AppData list is null or empty.
     */
    private RecyclerView rv_floor,rv_goods;

    ///////////////
    private HomePagerAdapter adapter;

    /**
     * Created in onViewCreated only when the device is online; onStop stops its location updates
     * and onDestroy drops the reference.
     */
    private GPSTracker gps;

    /**
     * Cached from getContext and getActivity in onCreateView, onResume and onViewCreated, and set
     * to null in onDestroy; background runnables test these and return early rather than touch a
     * destroyed screen.
     */
    private Context mContext;
    private Activity mActivity;

    /**
     * Set to true in onResume and read by the loading thread before it fills the sections.
     */
    private boolean isFragmentNotStop = true;
    private boolean isHomeNewsNotStop = true;
    private boolean isGetPointNotStop = true;

    /**
     * OpenECUrlAndAutoLogin sets this before each new link, and WebViewClientForLine clears the
     * back history on the next history update and then resets it to false, so going back cannot
     * reach pages of an earlier link.
     */
    private boolean isNeedClearHistory = true;
    //////////////////////////////////////////////////////////////////////

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * This WebView is also handed to HomePagerAdapter and LoginECByToken, and it becomes visible
     * when a link is opened.
     */
    public WebView webView;
    /**
     * Outer scroll view; setScrollViewEnableScrolling blocks its touches while the WebView is
     * shown, and the pager adapter receives it as well.
     */
    public  ScrollView sv_home;

    /**
     * The three counter labels are written from GlobalData after both balance queries finish.
     */
    private TextView tv_value_1,tv_value_2,tv_value_3,tv_fb_region_title,tv_fb_region_content,tv_floor_more;

    /**
     * ll_home_bg_2 is resized to the sum of the section heights once the layout-wait thread sees
     * them measured.
     */
    private LinearLayout ll_home_bg_2,ll_point_region,ll_fb_region,ll_customized_outside,ll_customized_1,ll_customized_2,ll_customized_3,ll_customized_4;
    private LinearLayout ll_home_news,ll_home_shopping;


    /**
     * ECLoginUrl holds the URL last handed to LoginECByToken.
     */
    private String EcToken,ECLoginUrl;

    /**
     * At most one loading dialog at a time: every creator checks for null first, and every dismiss
     * sets the field back to null so the next load can show a new one.
     */
    private ProgressDialog progressDialog;

    /**
     * Drives the banner loop; onDestroy nulls it, and the loop stops at its next tick when it
     * finds it null.
     */
    public Handler scrollHandler = new Handler();

    /**
     * Banner loop: each run first schedules the next run, then moves the pager one page forward,
     * wrapping with the modulus, so a 3-page adapter cycles 0, 1, 2, 0.
     */
    public Runnable autoScrollTask = new Runnable() {
        public void run() {
            if(scrollHandler == null) return;
            scrollHandler.postDelayed(autoScrollTask, AppData.app34); //設定捲動定時
            // Because the next tick is already scheduled, an exception here does not end the loop;
            // for example, a null adapter before the pager is filled is caught and ignored.
            try {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount(), true);
            }catch (Exception ex){
                String e = ex.getMessage();
            }

        }
    };

    /**
     * Receives the app-internal HOME_VIEWPAGER_CLICK broadcast and passes its HomeViewPagerEvent
     * extra to customizedBtnClick, which acts only on GO_TO_ codes; any other non-null value only
     * logs the generic home event.
     */
    private BroadcastReceiver viewPagerClick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ViewPagerUrl = intent.getStringExtra("HomeViewPagerEvent");
            customizedBtnClick(context, ViewPagerUrl);
        }
    };

    /**
     * Inflates the layout, sets up the WebView and its pop-up windows, wires the click listeners,
     * and sizes the pager, point region and shortcut row as fractions of the screen width.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);

        if(mContext == null) mContext = getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        DisplayMetrics dm = new DisplayMetrics();
        // The display metrics are read once here, and every size set below is derived from
        // dm.widthPixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        viewPager = view.findViewById(R.id.view_pager_home);
        sv_home = view.findViewById(R.id.sv_home);

        webView = view.findViewById(R.id.wv_home_fragment);

        // JavaScript, a wide viewport and overview mode let pages built for a desktop width fit
        // the screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // 網頁內的連結都使用這個 WebView 開啟
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Each later set call replaces the earlier one, so WebViewClientForLine is the client in
        // effect, and the chrome client set below replaces the plain one set above.
        webView.setWebViewClient(new WebViewClientForLine());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        //How to call Google Login on WebView
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                view.scrollTo(0, 0);
                WebView childWebView = new WebView(getContext());
                childWebView.getSettings().setJavaScriptEnabled(true);
                childWebView.getSettings().setSupportZoom(true);
                childWebView.getSettings().setBuiltInZoomControls(true);
                childWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                childWebView.getSettings().setSupportMultipleWindows(true);
                view.addView(childWebView);
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(childWebView);
                resultMsg.sendToTarget();

                // Inside the pop-up, pages on the listed sign-in and payment hosts are loaded
                // explicitly into the child; for any other URL, returning false lets the child
                // load it itself.
                childWebView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.contains("accounts.google.com") || url.contains("pay.google.com") || url.contains("accounts.youtube.com")) {
                            view.loadUrl(url);
                            return true;
                        }
                        return false;
                    }
                });

                // When the page closes its pop-up, the child is removed from the main WebView so
                // that the page beneath shows again.
                childWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        super.onCloseWindow(window);
                        if (childWebView != null) {
                            webView.removeView(childWebView);
                        }
                    }
                });
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }
        });

        // for 5.0以上 //有HTTPS的網頁 無法加載 HTTP的圖片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The three counter tiles, the floor more link and the four shortcut tiles all share
        // MyOnClickListener, which dispatches on the view id.
        RelativeLayout lo_phase_1 = view.findViewById(R.id.lo_phase_1);
        lo_phase_1.setOnClickListener(new MyOnClickListener(mContext));
        RelativeLayout lo_phase_2 = view.findViewById(R.id.lo_phase_2);
        lo_phase_2.setOnClickListener(new MyOnClickListener(mContext));
        RelativeLayout lo_phase_3 = view.findViewById(R.id.lo_phase_3);
        lo_phase_3.setOnClickListener(new MyOnClickListener(mContext));

        tv_value_1 = view.findViewById(R.id.tv_value_1);
        tv_value_2 = view.findViewById(R.id.tv_value_2);
        tv_value_3 = view.findViewById(R.id.tv_value_3);
        ll_home_bg_2 = view.findViewById(R.id.ll_home_bg_2);
        ll_point_region = view.findViewById(R.id.ll_point_region);
        ll_fb_region = view.findViewById(R.id.ll_fb_region);
        ll_customized_outside = view.findViewById(R.id.ll_customized_outside);
        ll_customized_1 = view.findViewById(R.id.ll_customized_1);
        ll_customized_2 = view.findViewById(R.id.ll_customized_2);
        ll_customized_3 = view.findViewById(R.id.ll_customized_3);
        ll_customized_4 = view.findViewById(R.id.ll_customized_4);

        ll_customized_1.setOnClickListener(new MyOnClickListener(mContext));
        ll_customized_2.setOnClickListener(new MyOnClickListener(mContext));
        ll_customized_3.setOnClickListener(new MyOnClickListener(mContext));
        ll_customized_4.setOnClickListener(new MyOnClickListener(mContext));

        ll_home_news = view.findViewById(R.id.ll_home_news);
        ll_home_shopping = view.findViewById(R.id.ll_home_shopping);

        tv_fb_region_title = view.findViewById(R.id.tv_fb_region_title);
        tv_fb_region_content = view.findViewById(R.id.tv_fb_region_content);
        iv_fb_region = view.findViewById(R.id.iv_fb_region);

        tv_floor_more = view.findViewById(R.id.tv_floor_more);
        tv_floor_more.setOnClickListener(new MyOnClickListener(mContext));

        //For Home page listview(Advertisement)
        homeNewsListView = view.findViewById(R.id.lv_home_news);

        //橫向滑動
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        rv_floor = view.findViewById(R.id.rv_floor);
        rv_floor.setLayoutManager(layoutManager);

        //橫向滑動
        LinearLayoutManager layoutManager_2 = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        rv_goods = view.findViewById(R.id.rv_goods);
        rv_goods.setLayoutManager(layoutManager_2);

        //做成手機等比例
        ViewGroup.LayoutParams rlp_1 = viewPager.getLayoutParams();
        rlp_1.height = (int) Math.round(dm.widthPixels*0.56);
        viewPager.setLayoutParams(rlp_1);

        // The side padding is 10% of the width and the height is 2.66 times that padding; at 1080
        // px the padding is 108 and the height is round(287.28) = 287.
        ViewGroup.LayoutParams rlp_2 = ll_point_region.getLayoutParams();
        int padding = (int) Math.round(dm.widthPixels*0.1);
        rlp_2.height = (int) Math.round(padding*2.66);
        ll_point_region.setLayoutParams(rlp_2);
        ll_point_region.setPadding(padding,0,padding,0);

        // The shortcut row height is 0.1835 of the width; at 1080 px that is round(198.18) = 198.
        ViewGroup.LayoutParams rlp_6 = ll_customized_outside.getLayoutParams();
        rlp_6.height = (int) Math.round(Math.round(dm.widthPixels)*0.1835);
        ll_customized_outside.setLayoutParams(rlp_6);

        // The factor 0 gives zero side padding at every screen width.
        int padding_1 = Math.round(dm.widthPixels)*0;
        ll_customized_outside.setPadding(padding_1,0,padding_1,0);

        return view;
    }

    /**
     * Drops views and helpers; the worker threads and the banner loop test these fields for null
     * and stop instead of touching released views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        gps = null;
        mContext = null;
        mActivity = null;
        viewPager = null;
        adapter = null;
        webView = null;
        sv_home = null;
        homeNewsListView = null;
        EcToken = null;
        ECLoginUrl = null;
        progressDialog = null;
        scrollHandler = null;
        autoScrollTask = null;
    }

    /**
     * Restores the cached context and activity, re-arms the stop flags and registers the
     * banner-tap receiver as not exported, so only this app's broadcasts reach it; each
     * registration here pairs with the unregister in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(mContext == null) mContext = getContext();
        if(mActivity == null) mActivity = getActivity();

        isFragmentNotStop = true;
        isHomeNewsNotStop = true;
        isGetPointNotStop = true;

        ContextCompat.registerReceiver(mContext, viewPagerClick, new IntentFilter("HOME_VIEWPAGER_CLICK"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Stops location updates, closes a loading dialog that is still showing, and unregisters the
     * receiver registered in onResume.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (gps != null) {
            gps.stopUsingGPS();
        }

        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }

        if(viewPagerClick != null){
            mContext.unregisterReceiver(viewPagerClick);
        }
    }

    /**
     * Runs the home load: the cover ad and login-reward dialogs when due; then, if online, a fresh
     * member login, section filling, balance queries by location and the banner timer; if offline,
     * a blocking dialog. A final thread waits for the sections to be laid out and then stretches
     * the background.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(mContext == null) mContext = getContext();
        if(mActivity == null) mActivity = getActivity();

        //For Google Analytics, get the page Name
        ViewControl.setPageName_string_for_home(mContext.getResources().getString(R.string.page_home));

        // showCoverAdv shows the ad only when its stored flag allows it and then clears that flag.
        showCoverAdv(mContext);

        // The reward dialog's button clears both this flag and its map, so the dialog does not
        // reappear on the next visit.
        if(MemberInfoData.loginGetPresent) showLoginPresent(mContext, MemberInfoData.loginGetPresentMap);

        if (CheckUtils.checkInternetConnection(mContext)) {
            String idNo = SharePreferencesUtility.getMemberIdNumber(mContext, SharedFunctions.mMemberIdNumber);
            String loginPassword = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
            // Logs in again with the stored ID number and password; the task runs asynchronously
            // and nothing here waits for it.
            new MemberLoginAsync(mContext, idNo, loginPassword, "").execute();

            //Load Images of HomePage
            loadingHomePagePicsAndGoodsButtonData();

            gps = new GPSTracker(mContext);
            //get or refresh the location
            gps.canGetLocation();
            LatLng location = new LatLng(gps.getLatitude(), gps.getLongitude());
            // The coordinates are formatted with seven decimals and a comma, for example 12.5 and
            // -3.25 become 12.5000000,-3.2500000, which is what the balance query receives.
            String latlng = String.format("%.7f,%.7f", location.latitude, location.longitude);
            //Load the outlets Balance Inquiry
            loadBalanceInquiryData(latlng);

            super.onCreate(savedInstanceState);
            //定時自動輪播廣告
            //remove a loop left from an earlier view first, so only one runs
            if(scrollHandler != null) scrollHandler.removeCallbacks(autoScrollTask);
            // The first tick comes after AppData.app34 milliseconds, and every tick then schedules
            // the next one.
            if(scrollHandler != null) scrollHandler.postDelayed(autoScrollTask, AppData.app34);

        } else {
            // The dialog cannot be cancelled, so its button is the only way out, and that button
            // pops the fragment back stack.
            new AlertDialog.Builder(mContext)
                    .setMessage(R.string.dialog_not_connect_network_msg)
                    .setPositiveButton(R.string.text_understand, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            GlobalData.fm.popBackStack();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        // This thread polls every 500 ms until each section that has content reports a non-zero
        // measured height. It only reads sizes; the resize itself is posted to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //a section without data (hidden, or a news list without rows) is not waited for
                    while ((AppData.app35.size() > 0 && homeNewsListView.getMeasuredHeight() <= 0) || (ll_fb_region.getVisibility() != View.GONE && ll_fb_region.getMeasuredHeight() <= 0) || ll_home_news.getMeasuredHeight() <= 0
                    || ll_home_shopping.getMeasuredHeight() <= 0 || (rv_goods.getVisibility() != View.GONE && rv_goods.getMeasuredHeight() <= 0) || (ll_fb_region.getVisibility() != View.GONE && iv_fb_region.getMeasuredHeight() <= 0)){
                        try {
                            Thread.sleep(500); // 暫停0.5秒
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Any exception in this thread, such as mActivity being null after onDestroy,
                    // is caught and ignored, so the background resize is simply skipped.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mContext == null) return;

                            //計算全部內容，撐開home bg_2整個背景設計
                            int height =
                                    homeNewsListView.getMeasuredHeight() +
                                            ll_fb_region.getMeasuredHeight() +
                                            ll_home_news.getMeasuredHeight() +
                                            ll_home_shopping.getMeasuredHeight() +
                                            rv_goods.getMeasuredHeight();

                            // The sum of the five measured heights becomes the background height;
                            // for example 600 + 300 + 120 + 120 + 400 gives 1540 px, so the
                            // background spans every section.
                            ViewGroup.LayoutParams rlp = ll_home_bg_2.getLayoutParams();
                            rlp.height = Math.round(height);
                            ll_home_bg_2.setLayoutParams(rlp);
                        }
                    });

                }catch (Exception e){}

            }
        }).start();
    }

    //改變viewPager touch的事件，以開啟或關閉scrollview功能
    public void setScrollViewEnableScrolling(ScrollView scrollView, boolean enableScrolling) {
        // A touch listener that returns true consumes every touch, so the scroll view cannot
        // scroll; returning false passes touches through. OpenECUrlAndAutoLogin disables scrolling
        // while the WebView is shown.
        if (enableScrolling) {
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }else {
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

    }

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public HomeFragment() {

    }

    /**
     * Maps a tapped news row to the HomeItem at the same position and forwards its click URL and
     * that position to homeNewsClick.
     */
    public class MyOnItemOnClickListener implements AdapterView.OnItemClickListener{

        public ArrayList list;

        public MyOnItemOnClickListener(ArrayList<HomeItem> list){
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The position indexes items in the order setHomeNews built them, which is also the
            // adapter's order.
            String url = ((HomeItem)list.get(position)).getClickUrl();

            if(mContext == null) return;
            homeNewsClick(mContext, url, position);
        }
    }

    public class MyOnClickListener implements View.OnClickListener{

        public Context context;

        public MyOnClickListener(Context context){
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            // The params carry the common analytics data from GAUtils; the event name starts as
            // MiddleButtonClick and the counter tiles and the floor link replace it with their own
            // names.
            Bundle params = new Bundle();
            params = GAUtils.GetGlobleGAData(context,params);
            String gaCustomEvent = "MiddleButtonClick";

            switch (v.getId()){
                case R.id.lo_phase_1:{
                    changeFragmentWithTag(new CheckPointFragment(), null, "CheckPointFragment");
                    gaCustomEvent = "point";
                    break;
                }
                case R.id.lo_phase_2:{
                    changeFragment(new EWalletFragment(), null);
                    gaCustomEvent = "giftCert";
                    break;
                }
                case R.id.lo_phase_3:{
                    changeFragment(new GiftBoxFragment(), null);
                    gaCustomEvent = "giftBox";
                    break;
                }
                case R.id.tv_floor_more:{
                    changeFragment(new HomeFloorListFragment(), null);
                    gaCustomEvent = "floor";
                    break;
                }
                // The shortcut tiles keep MiddleButtonClick here, and customizedBtnClick logs a
                // second event of its own; a null context returns before either event is logged.
                case R.id.ll_customized_1:{
                    if(context == null) return;
                    customizedBtnClick(context, "GO_TO_REDEEM");
                    break;
                }
                case R.id.ll_customized_2:{
                    if(context == null) return;
                    customizedBtnClick(context, "GO_TO_BOOKING");
                    break;
                }
                case R.id.ll_customized_3:{
                    if(context == null) return;
                    customizedBtnClick(context, "GO_TO_EDM");
                    break;
                }
                case R.id.ll_customized_4:{
                    if(context == null) return;
                    customizedBtnClick(context, "GO_TO_INVITE_FRIENDS");
                    break;
                }
            }
            // Logged for every view id, including one that matches no case, in which case it is
            // logged under MiddleButtonClick.
            mFirebaseAnalytics.logEvent(gaCustomEvent, params);

        }
    }

    /**
     * The index of the code in goTo picks the case, so list order and case numbers must change
     * together; for example GO_TO_PARK is at index 5 and opens ParkingSpaceInquiryFragment. A code
     * missing from the list gives -1 and falls through to default.
     */
    private void customizedBtnClick(Context context, String url){
        if(context == null) return;

        Bundle params = new Bundle();
        params = GAUtils.GetGlobleGAData(context,params);
        // The event name stays home when no case and no redeem branch matches.
        String gaCustomEvent = "home";

        List<String> goTo = Arrays.asList("GO_TO_MEMBER","GO_TO_GAME","GO_TO_LUCKY","GO_TO_BOOKING","GO_TO_SIGNUP","GO_TO_PARK","GO_TO_EDM",
                "GO_TO_FOOD_INFO","GO_TO_COUPON","GO_TO_INVITE_FRIENDS");

        switch (goTo.indexOf(url)){
            case 0:{
                //會員功能
                changeFragment(new MemberFunctionsFragment(), null);
                gaCustomEvent = "member";
                break;
            }
            case 1:{
                //樂透遊戲
                changeFragmentWithTag(new LuckyGameFragment(), null, "LuckyGameFragment");
                gaCustomEvent = "game";
                break;
            }
            case 2:{
                //幸運號碼
                changeFragment(new LuckyNumberFragment(), null);
                gaCustomEvent = "luckyNumber";
                break;
            }
            case 3:{
                //訂位
                changeFragment(new RestaurantFragment(), null);
                gaCustomEvent = "restaurant";
                break;
            }
            case 4:{
                //活動報名
                changeFragment(new EventTypeFragment(), null);
                gaCustomEvent = "actApply";
                break;
            }
            case 5:{
                //路邊停車
                changeFragment(new ParkingSpaceInquiryFragment(), null);
                gaCustomEvent = "parking";
                break;
            }
            case 6:{
                //電子DM
                changeFragment(new EDMFragment(), null);
                gaCustomEvent = "DM";
                break;
            }
            case 7:{
                //餐飲資訊
                changeFragment(new FoodInfoWebViewFragment(), null);
                gaCustomEvent = "foodInfo";
                break;
            }
            case 8:{
                //優惠券
                if(!ViewControl.getIsDiscountCoupon()) ViewControl.setIsDiscountCoupon(true);
                Bundle args = new Bundle();
                args.putSerializable("CouponType", "N");
                changeFragmentWithTag(new DiscountCouponFragment(), args, "DiscountCouponFragment");
                gaCustomEvent = "coupon";
                break;
            }
            case 9:{
                //邀請朋友
                changeFragment(new InviteFriendsFragment(), null);
                gaCustomEvent = "inviteFriends";
                break;
            }
            // GO_TO_REDEEM is not in goTo, so it always arrives here: the exact code opens
            // DiscountCouponMoreFragment without arguments, while a longer string containing it
            // clears the free-coupon flag and passes the whole string as the GO_TO_REDEEM
            // argument. Anything else only logs home.
            default:{
                if(url.contains("GO_TO_REDEEM")){
                    if(url.equals("GO_TO_REDEEM")){
                        changeFragmentWithTag(new DiscountCouponMoreFragment(), null, "DiscountCouponMoreFragment");
                    }else{
                        ViewControl.setIsFreeDiscountCoupon(false);
                        Bundle args = new Bundle();
                        args.putSerializable("GO_TO_REDEEM", url);
                        changeFragmentWithTag(new DiscountCouponMoreFragment(), args, "DiscountCouponMoreFragment");
                    }


                    gaCustomEvent = "redeem";
                }
            }
        }

        mFirebaseAnalytics.logEvent(gaCustomEvent, params);
    }

    /**
     * Builds news rows from AppData.app35, splitting each entry on the pipe into at most five
     * fields: image, click URL, title and two descriptions. For example, a.png|GO_TO_GAME|T gives
     * image a.png, click GO_TO_GAME and title T, and the rest stay unset. It does nothing when the
     * list is empty or the view is gone.
     */
    private void setHomeNews() {
        if(AppData.app35 != null && AppData.app35.size() > 0){
            if(homeNewsListView == null) return;

            //homeNews
            ArrayList<String> pics = AppData.app35;
            ArrayList<HomeItem> items = new ArrayList<>();

            for(int i=0;i<pics.size();i++){

                // split drops trailing empty fields, so a.png|| yields a single field and the
                // click URL is never set.
                String[] homeNewsInfo = pics.get(i).split("\\|");
                HomeItem item = new HomeItem();
                item.setImageUrl(homeNewsInfo[0]); //圖片

                if(homeNewsInfo.length >= 2) item.setClickUrl(homeNewsInfo[1]); //網址or分類
                if(homeNewsInfo.length >= 3) item.setTitle(homeNewsInfo[2]); //標題
                if(homeNewsInfo.length >= 4) item.setContent1(homeNewsInfo[3]); //描述1
                if(homeNewsInfo.length >= 5) item.setContent2(homeNewsInfo[4]); //描述2

                items.add(item);
            }

            HomeNewsListAdapter adapter = new HomeNewsListAdapter(mContext, items);
            homeNewsListView.setAdapter(adapter);
            //listview 設置監聽事件
            MyOnItemOnClickListener onItemOnClickListener = new MyOnItemOnClickListener(items);
            homeNewsListView.setOnItemClickListener(onItemOnClickListener);

        }

    }

    /**
     * Uses the same pipe format as setHomeNews but keeps only the image and the click URL; taps go
     * through homeNewsClick with the strip position, so analytics records them as ad0, ad1 and so
     * on.
     */
    private void setFloor(){
        if(AppData.app47 != null && AppData.app47.size() > 0){
            if(rv_floor == null) return;

            ArrayList<String> pics = AppData.app47;
            final ArrayList<HomeItem> items = new ArrayList<>();

            for(int i=0;i<pics.size();i++){

                String[] floorInfo = pics.get(i).split("\\|");
                HomeItem item = new HomeItem();
                item.setImageUrl(floorInfo[0]); //圖片

                if(floorInfo.length >= 2) item.setClickUrl(floorInfo[1]);

                items.add(item);
            }

            final HomeFloorListAdapter adapter = new HomeFloorListAdapter(mContext, items);
            rv_floor.setAdapter(adapter); //setAdapter

            adapter.setOnItemClickListener(new HomeFloorListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    String url = items.get(position).getClickUrl();
                    if(mContext == null) return;
                    homeNewsClick(mContext, url, position);
                }
            });
        }
    }

    /**
     * Fills the goods strip from AppData.app48 using the same five-field pipe format as
     * setHomeNews, and taps also go through homeNewsClick.
     */
    private void setGoods(){
        if(AppData.app48 != null && AppData.app48.size() > 0){
            if(rv_goods == null) return;

            ArrayList<String> pics = AppData.app48;
            final ArrayList<HomeItem> items = new ArrayList<>();

            for(int i=0;i<pics.size();i++){

                String[] goodsInfo = pics.get(i).split("\\|");
                HomeItem item = new HomeItem();
                item.setImageUrl(goodsInfo[0]); //圖片

                if(goodsInfo.length >= 2) item.setClickUrl(goodsInfo[1]); //網址or分類
                if(goodsInfo.length >= 3) item.setTitle(goodsInfo[2]); //標題
                if(goodsInfo.length >= 4) item.setContent1(goodsInfo[3]); //描述1
                if(goodsInfo.length >= 5) item.setContent2(goodsInfo[4]);

                items.add(item);
            }

            final HomeGoodsListAdapter adapter = new HomeGoodsListAdapter(mContext, items);
            rv_goods.setAdapter(adapter);

            adapter.setOnItemClickListener(new HomeGoodsListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    String url = items.get(position).getClickUrl();
                    if(mContext == null) return;
                    homeNewsClick(mContext, url, position);
                }
            });
        }
    }

    /**
     * Uses only the first entry of AppData.app49, split on the pipe into image, click URL, title
     * and description; missing fields default to empty strings, so the views are cleared rather
     * than left with old text.
     */
    private void setFBRegion(){

        if(AppData.app49 != null && AppData.app49.size() > 0){

            //fbRegion
            String[] fbRegionInfo = AppData.app49.get(0).split("\\|");

            String pic = "";//圖片
            String title = "";//標題
            String content= "";//描述
            if(fbRegionInfo.length >= 1) pic = fbRegionInfo[0]; //圖片
            // url is captured by the click listener below, so it has to stay effectively final.
            String url = (fbRegionInfo.length >= 2)? fbRegionInfo[1] : ""; //網址or分類
            if(fbRegionInfo.length >= 3) title = fbRegionInfo[2]; //標題
            if(fbRegionInfo.length >= 4) content = fbRegionInfo[3]; //描述1

            //set Image
            if(iv_fb_region != null) Glide.with(mContext).load(pic).into(iv_fb_region);

            //set title
            if(tv_fb_region_title != null) tv_fb_region_title.setText(title);

            //set content
            if(tv_fb_region_content != null) tv_fb_region_content.setText(content);

            ll_fb_region.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mContext == null) return;

                    // A tap on the region counts as position 0, so it is logged as ad0, the same
                    // name as the first news row.
                    homeNewsClick(mContext, url, 0);

                }
            });

        }
    }

    /**
     * On a worker thread, this shows the loading dialog on the UI thread, runs the points query
     * and then the e-wallet query, waiting for each, and writes the three counters. The dismiss
     * comes after the catch, so it also runs when a query throws.
     */
    private void loadBalanceInquiryData(final String location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mActivity == null) return;
                    if(mContext == null) return;

                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // The isFinishing check keeps a dialog off an activity that is
                                // closing, and the catch swallows any failure while creating it.
                                if (progressDialog == null && !((Activity) mContext).isFinishing()) {
                                    progressDialog = ViewControl.setLoadingDialog(mContext);
                                }
                            }catch (Exception ex){}
                        }
                    });

                    if(mContext == null) return;

                    // set mbMemberInfoData
                    String password = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
                    // The card number and password feed both queries; each query's get() blocks
                    // this worker until its task ends, which is why the work stays off the UI
                    // thread.
                    String cardNo = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);

                    //===========Balance Inquiry===========//
                    ArrayList<String> chkMemData = new CheckBalanceAmountAsync(mContext, cardNo, password, true, location).execute().get();
                    //====================================//

                    //===========Balance Inquiry==========//
                    new CheckEWalletBalanceAsync(mContext, cardNo, password, "").execute().get();
                    //===================================//

                    // ui thread
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            //For the Online data
                            if(mContext == null) return;
                            // Each counter is capped for display: 12345 is shown as 9999+, while
                            // 9999 is shown as is.
                            if(GlobalData.checkPoint > 9999){
                                tv_value_1.setText("9999+");
                            }else{
                                tv_value_1.setText(Integer.toString(GlobalData.checkPoint));
                            }
                            if(GlobalData.ewalletPoint > 9999){
                                tv_value_2.setText("9999+");
                            }else{
                                tv_value_2.setText(Integer.toString(GlobalData.ewalletPoint));
                            }
                            if(GlobalData.voucherPoint > 9999){
                                tv_value_3.setText("9999+");
                            }else{
                                tv_value_3.setText(Integer.toString(GlobalData.voucherPoint));
                            }
                        }
                    });

                } catch (Exception e){
                    e.printStackTrace();
                }

                // The dismissal runs whether the queries succeeded or threw, unless the activity
                // is already gone.
                if(mActivity == null) return;

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }catch (Exception ex){}
                    }
                });

            }
        }).start();

    }

    //Load Images of HomePage
    private void loadingHomePagePicsAndGoodsButtonData() {
        // Splits each banner entry of AppData.app05 into an image URL and an optional click URL,
        // so b.jpg|GO_TO_COUPON gives b.jpg and GO_TO_COUPON, then builds the pager adapter on the
        // UI thread. With no entries, one empty image URL is used and gotoList stays empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isFragmentNotStop)
                {
                    try {
                        if(mContext == null) return;

                        //manage the Images
                        ArrayList<String> pics = AppData.app05;
                        ArrayList<String> gotoList = new ArrayList<>();
                        ArrayList<String> ImageUrls = new ArrayList<>();
                        int listSize = 1;

                        if (pics != null && pics.size() > 0){
                            listSize = pics.size();
                            for(int i=0;i<listSize;i++){
                                String[] picInfo = pics.get(i).split("\\|");
                                String imageUrl = picInfo[0];
                                String clickUrl = (picInfo.length >= 2)? picInfo[1] : "";

                                ImageUrls.add(imageUrl);
                                gotoList.add(clickUrl);
                            }
                        }else{//Default pic
                            if(mContext == null) return;
                            ImageUrls.add("");
                        }

                        if(mActivity == null) return;

                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if(mContext == null) return;
                                // The adapter gets the WebView, the scroll view and the analytics
                                // instance, along with the two lists, where index i of gotoList
                                // belongs to image i.
                                adapter = new HomePagerAdapter(mContext,webView, mFirebaseAnalytics, sv_home, ImageUrls, gotoList);
                                viewPager.setAdapter(adapter); //設置適配器
                            }
                        });
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // This block has its own catch, so the other sections are still filled if the
                    // banner block threw.
                    try {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if(mContext == null) return;

                                setHomeNews();
                                //For the floor
                                setFloor();
                                //For the goods
                                setGoods();
                                //For the fb region
                                setFBRegion();

                                //For the section data show/hide
                                if(AppData.app05 == null || AppData.app05.size() <= 0) viewPager.setVisibility(View.GONE);
                                // A section whose list is null or empty is hidden, and the
                                // layout-wait thread in onViewCreated then stops waiting for the
                                // hidden goods strip and featured region.
                                if(AppData.app47 == null || AppData.app47.size() <= 0) rv_floor.setVisibility(View.GONE);
                                if(AppData.app48 == null || AppData.app48.size() <= 0) rv_goods.setVisibility(View.GONE);
                                if(AppData.app49 == null || AppData.app49.size() <= 0) ll_fb_region.setVisibility(View.GONE);

                            }
                        });
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                else
                {
                    Log.d("#####", "run");
                }
            }
        }).start();
    }

    /**
     * Logs an event named ad plus the position, so position 2 gives ad2, then routes the URL: text
     * starting with GO_TO_ goes to customizedBtnClick and anything else to OpenECUrlAndAutoLogin.
     * The length check keeps substring from throwing on strings shorter than six characters.
     */
    private void homeNewsClick(Context context, String url, int position) {

        if(context == null) return;

        Bundle params = new Bundle();
        params = GAUtils.GetGlobleGAData(context, params);
        String gaCustomEvent = "ad" + position;
        mFirebaseAnalytics.logEvent(gaCustomEvent, params);

        //先判斷url, 決定要做會事相關的動作，還是開網址
        if(url.length() >= 6 && url.substring(0, 6).equals("GO_TO_")){
            customizedBtnClick(context, url);
        }else{
            //開網址
            OpenECUrlAndAutoLogin(url);
        }
    }

    /**
     * Arms the one-time history clear and records the URL; for a non-empty URL it shows the
     * loading dialog, hands the URL and the WebView to LoginECByToken, shows the WebView and
     * blocks scrolling of the outer view. A null or empty URL only sets the two fields.
     */
    private void OpenECUrlAndAutoLogin(String openUrl){
        isNeedClearHistory = true;

        ECLoginUrl  = openUrl;

        if(openUrl != null && !openUrl.equals("")){
            //show loading dialog
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog == null && !((Activity) mContext).isFinishing()) {
                        progressDialog = ViewControl.setLoadingDialog(mContext);
                    }
                }
            });

            //Auto Login
            new LoginECByToken(mContext, webView, ECLoginUrl).LoginECByToken();

            webView.setVisibility(View.VISIBLE);
            setScrollViewEnableScrolling(sv_home, false);
        }
    }

    /**
     * Client for the main WebView: it clears history once per opened link, closes the loading
     * dialog when a page finishes, and passes share, mail and app-scheme links on to other apps.
     */
    public class WebViewClientForLine  extends WebViewClient{

        private WebViewClientForLine() {
        }

        @Override
        public void doUpdateVisitedHistory(WebView webview, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webview, url, isReload);

            // Clearing inside doUpdateVisitedHistory runs after the new page is recorded, so back
            // navigation cannot return to pages of the previous link.
            if (isNeedClearHistory) {
                webview.clearHistory();
                isNeedClearHistory = false;
            }
        }

        //the loading dialog stays until the page has loaded
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        //網頁內的連結都使用這個 WebView 開啟
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links containing any of the listed markers become an intent through Intent.parseUri.
            // The BROWSABLE category and the cleared component and selector limit the target to
            // activities that accept browsable links. Parse and no-app failures are only logged,
            // and returning true keeps the WebView on the current page.
            if (url.contains("line.naver.jp") || url.contains("www.facebook.com/share") || url.contains("line.me/share")
                    || url.contains("mailto:") || url.contains("intent://") || url.contains("line://") || url.contains("fb://")) {
                //Redirect to the external app.
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }else if (url.contains(".doc") || url.contains(".docx") || url.contains(".ppt") || url.contains(".pptx") || url.contains(".xls") || url.contains(".xlsx")){
                //檔案連結
                view.loadUrl("https://docs.google.com/viewer?url=" + url);
                // The office-document branch loads the Google Docs viewer address with the
                // original URL appended; the match is on substrings, so any URL that merely
                // contains .doc also takes this branch.
                return false;
            }
            else {
                view.loadUrl(url);
                return false;
            }

        }

    }

    /**
     * Shows the cover ad only when the stored status is 1 and AppData.app63 is non-empty. Status 0
     * is written before the dialog is built, so later calls return early until something stores 1
     * again.
     */
    private void showCoverAdv(Context context){
        String coverAdvStatus = SharePreferencesUtility.getCoverAdvStatus(context, SharedFunctions.mCoverAdvStatus);
        if(!coverAdvStatus.equals("1")) return;

        if(AppData.app63 == null || AppData.app63.equals("")) return;

        SharePreferencesUtility.setCoverAdvStatus(context, SharedFunctions.mCoverAdvStatus, "0");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater;

        // If the activity is unavailable here, the status is already 0, so the ad is skipped
        // rather than retried.
        if(mActivity == null) return;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.item_cover_adv,null);

        builder.setView(layout);

        ImageView iv_cover_adv = layout.findViewById(R.id.iv_cover_adv);
        ImageView iv_close = layout.findViewById(R.id.iv_close);

        Glide.with(context).load(AppData.app63).into(iv_cover_adv);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_transparent);

        //crete the cancel listener
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //crete the cover image click listener
        iv_cover_adv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppData.app71 is empty the image tap does nothing and the close button is
                // the only exit; otherwise the tap routes a GO_TO_ code or opens the URL, like
                // homeNewsClick but without its analytics event, and then closes the dialog.
                if(AppData.app71 != null && !AppData.app71.equals("")){
                    //先判斷url, 決定要做會事相關的動作，還是開網址
                    if(AppData.app71.length() >= 6 && AppData.app71.substring(0, 6).equals("GO_TO_")){
                        customizedBtnClick(context, AppData.app71);
                    }else{
                        //開網址
                        OpenECUrlAndAutoLogin(AppData.app71);
                    }

                    dialog.dismiss();
                }
            }
        });

        dialog.show();

        //設定圖片長寬
        Rect displayRectangle = new Rect();
        // The size is set after show(), once the dialog window exists: the width of the visible
        // display and a 12:17 width-to-height ratio, so 1080 px wide gives 1530 px tall.
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        Window dialog_window = dialog.getWindow();
        dialog_window.setLayout(displayRectangle.width(),
                (int) ((double)displayRectangle.width() * (17.0/12.0)));
    }

    /**
     * Builds the reward dialog from the reply map. The map's tag picks one of three reply types,
     * and that type's fields give the state text, sometimes followed by a formatted amount and its
     * unit. The tag checks near the end can then replace or extend that text with fixed wording.
     */
    private void showLoginPresent(Context context, HashMap<String,String> map){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater;

        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.item_lucky_game_item_after_play_dialog,null);
        builder.setView(layout);

        final TextView lucky_game_item_dialog_text1 = layout.findViewById(R.id.tv_lucky_game_item_dialog_text1);
        final TextView lucky_game_item_dialog_text2 = layout.findViewById(R.id.tv_lucky_game_item_dialog_text2);
        final TextView lucky_game_item_dialog_text3 = layout.findViewById(R.id.tv_lucky_game_item_dialog_text3);
        TextView lucky_game_item_dialog_position_bt = layout.findViewById(R.id.tv_lucky_game_item_dialog_position_bt);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);

        // A null or empty map returns here, after the dialog is built but before anything is
        // shown.
        if(map == null || map.size() <= 0) return;

        int replyType = -1;
        String state = "";
        String tag = map.get("tag");
        String bonusTag = map.get("T5573");

        // A tag other than the three known codes leaves replyType at -1, so no case sets state and
        // it stays empty unless the tag checks below add text.
        switch (tag){
            //抽獎碼回覆
            case "T5532":{
                replyType = 0;
                break;
            }
            //兌換碼回覆
            case "T5538":{
                replyType = 1;
                break;
            }
            //儲值回覆
            case "T5549":{
                replyType = 2;
                break;
            }
            default:{
                replyType = -1;
                break;
            }
        }

        switch (replyType){
            case 0:{
                //抽獎碼回覆
                state = map.get("T553206");
                String bonus = map.get("T553202");
                // A bonus is added only when it is present and does not format to 0; a state S
                // with a bonus that formats to 50 becomes S 50 followed by the point unit.
                if(bonus != null && !bonus.equals("")){
                    bonus = StringParser.formatTheNumber(bonus);
                    if(!bonus.equals("0")) state += " " + bonus + " " + context.getResources().getString(R.string.text_point);
                }
                lucky_game_item_dialog_text3.setText(R.string.lucky_game_alert_winning_text_2);

                break;
            }
            case 1:{
                //兌換碼回覆
                state = map.get("T553814");
                // The amount is formatted before the checks, so the checks test formatTheNumber's
                // result, not the raw map value.
                String moneys = StringParser.formatTheNumber(map.get("T553805"));
                if(moneys != null && !moneys.equals("") && !moneys.equals("0")){
                    state += " " + moneys + " " + context.getResources().getString(R.string.text_dollor);
                }

                break;
            }
            case 2:{
                //儲值回覆
                state = map.get("T554913");
                lucky_game_item_dialog_text3.setText(R.string.lucky_game_alert_winning_text_3);

                break;
            }
        }

        // An empty tag replaces any state with the fixed text; otherwise a T5573 bonus tag appends
        // the fixed suffix to the state.
        if(tag.equals("")){
            state = "幸運號碼一組";
        }else{
            if(bonusTag != null && !bonusTag.equals("")){
                //有獲得獎勵就要補充顯示
                if(bonusTag.equals("T5573")){
                    state += "及幸運號碼一組";
                }
            }
        }

        lucky_game_item_dialog_text1.setText("恭喜您，已獲得");
        lucky_game_item_dialog_text2.setText(state);

        //crete the cancel listener
        lucky_game_item_dialog_position_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing clears the global flag and map, so onViewCreated does not show this
                // reward again.
                dialog.dismiss();
                MemberInfoData.loginGetPresent = false;
                MemberInfoData.loginGetPresentMap = null;
            }
        });

        dialog.show();

    }

}
