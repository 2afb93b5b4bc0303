/*
 * Shows the birthday event page in a WebView and links it to the app. A background thread runs two
 * blocking queries for the event list and the member data, then loads the event address;
 * onPageFinished picks JavaScript calls to inject by looking at the finished URL. Every link the
 * page follows goes through shouldOverrideUrlLoading to the handler and then to
 * doThingWithReturnUrl, which sends a sign-up, opens a share, mail or dial intent, or reloads the
 * link in the WebView. Two receivers, registered in onResume and removed in onStop, switch the
 * favorite button between add and delete and load a payment address. onDestroy nulls the fields,
 * so deferred callbacks check for null first.
 */
package com.telnovan.PageFragmentBirthdayGift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.GlobalUtils.AlertDialogUtils;
import com.telnovan.GlobalUtils.AppData;
import com.telnovan.GlobalUtils.CheckUtils;
import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.PostAsync.AddMyFavoriteEventAsync;
import com.telnovan.PostAsync.CheckEventListInfoAsync;
import com.telnovan.PostAsync.CheckEventUserInfoAsync;
import com.telnovan.PostAsync.DeleteMyFavoriteEventAsync;
import com.telnovan.R;

import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class BirthdayEventFragent extends BaseFragment {
    private Context mContext;
    private Activity mActivity;
    private ProgressDialog progressDialog;
    private TextView tv_event;

    private WebView webView;
    /**
     * True means the shared favorite button adds the page's tag, false means it deletes it;
     * onCreateView sets it to true and favoriteReturn updates it after each server reply.
     */
    private volatile boolean addOrNot;

    /**
     * Raw results of the two queries made in initWebView, later injected into the page by
     * onPageFinished; getActivityData starts as null, getUserInfoData as an empty string.
     */
    private String getActivityData, getUserInfoData = "";

    // 網址
    private String url;

    /**
     * Alternates on every back message, so webViewGoBack acts on only every second call.
     */
    private boolean back = false;

    /**
     * True from onResume until onStop, and also set to false once initWebView's thread finishes,
     * so a second initWebView run before the next onResume returns at once.
     */
    private boolean isFragmentNotStop = true;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_event, null);

        // Each new view starts in add mode, whatever the previous page left behind.
        addOrNot = true;

        tv_event = view.findViewById(R.id.tv_event);
        webView = view.findViewById(R.id.wv_event);

        // The event page needs JavaScript for the evaluateJavascript bridge calls made below and
        // in MyWebViewClient, and needs DOM storage for its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true); // 打开本地缓存提供JS调用
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // MyWebViewClient routes every link and injects data once a page finishes;
        // MyWebChromeClient reports progress and catches not-found titles.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Android calls onKey for both the key-down and the key-up of one back press, so
                // the handler receives two messages; the back toggle in webViewGoBack turns that
                // into a single goBack. Returning true only when there is history keeps the back
                // key away from the activity while the WebView can still go back.
                if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    handler.sendEmptyMessage(1);
                    return true;
                }else {
                    return false;
                }
            }
        });

        // Enable hardware acceleration
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The favorite button is a static view shared through ViewControl, so this listener
        // replaces any earlier one, and onDestroyView removes it again.
        ViewControl.bt_main_menu_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // evaluateJavascript hands back the function result as JSON text, so a string tag
                // arrives with quotes, e.g. "\"abc\"", and JSONTokener.nextValue turns it into
                // abc. If the page returns null, nextValue yields JSONObject.NULL, the String cast
                // throws, and the catch below means nothing is sent.
                webView.evaluateJavascript("getTag()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            String tag = (String) new JSONTokener(value).nextValue();
                            String getMemberIdNumber = SharePreferencesUtility.getMemberIdNumber(mContext, SharedFunctions.mMemberIdNumber);
                            String getMemberCardNumber = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
                            String getMemberLoginPw = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
                            // The request only starts here; the reply comes back as a
                            // GET_ADD_MY_FAVORITE_RETURN_BS or GET_DELETE_MY_FAVORITE_RETURN_BS
                            // broadcast that favoriteReturn uses to set the next mode.
                            if (addOrNot) {
                                new AddMyFavoriteEventAsync(mContext, getMemberCardNumber, getMemberIdNumber, getMemberLoginPw, tag).execute();
                            } else {
                                new DeleteMyFavoriteEventAsync(mContext, getMemberCardNumber, getMemberIdNumber, getMemberLoginPw, tag).execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // Removes the listener so the shared button no longer reaches this fragment's WebView
        // after the view is gone.
        ViewControl.bt_main_menu_favorite.setOnClickListener(null);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();

        // Deferred runnables, the handler and the JavaScript callbacks can still run after this
        // point, which is why they all test these fields for null before using them.
        mContext = null;
        mActivity = null;
        tv_event = null;
        webView = null;
        getActivityData = null;
        getUserInfoData = null;
        url = null;
    }

    @Override
    public void onResume () {
        super.onResume();

        // Filled here as well as in onViewCreated, since onDestroy nulls both fields.
        if (mContext == null) {
            mContext = getContext();
        }

        if (mActivity == null) {
            mActivity = getActivity();
        }

        isFragmentNotStop = true;

        // Both receivers are registered here and unregistered in onStop, so the two calls must
        // stay paired. Unregistering a receiver that was never registered throws
        // IllegalArgumentException, and registering twice without unregistering leaves a
        // duplicate. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(mContext, getEventCreditCardData, new IntentFilter("GET_EVENT_CREDIT_CARD_DATA_BS"), ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter favoriteFilter = new IntentFilter("GET_ADD_MY_FAVORITE_RETURN_BS");
        favoriteFilter.addAction("GET_DELETE_MY_FAVORITE_RETURN_BS");
        ContextCompat.registerReceiver(mContext, favoriteReturn, favoriteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop () {
        super.onStop();

        // Stops a pending initWebView thread from starting its queries once the fragment is
        // stopped.
        isFragmentNotStop = false;

        // The dialog is only dismissed and stays non-null, so the check in onViewCreated does not
        // create a new one for the same fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (getEventCreditCardData != null) {
            mContext.unregisterReceiver(getEventCreditCardData);
        }
        mContext.unregisterReceiver(favoriteReturn);
    }

    @Override
    public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mContext == null) {
            mContext = getContext();
        }

        if (mActivity == null) {
            mActivity = getActivity();
        }

        // 設定 ViewControl 的頁面名稱
        ViewControl.setPageName_string(mContext.getResources().getString(R.string.page_birthday_event));

        // 檢查網路是否開啟
        if (CheckUtils.checkInternetConnection(mContext)) {
            // The cast needs mContext to be an Activity, and a dialog is not shown on a finishing
            // one; the loading dialog is created only once per fragment and closed later by
            // onPageFinished, by message 3 or by onStop.
            if (progressDialog == null && !((Activity) mContext).isFinishing()) {
                progressDialog = ViewControl.setLoadingDialog(mContext);
            }

            initWebView();
        }else{

            // Without a network the page is not loaded at all; the dialog can't be cancelled, so
            // its only way out is the button, which pops this fragment off the shared back stack.
            new AlertDialog.Builder(mContext)
                    .setMessage(R.string.dialog_not_connect_network_msg)
                    .setPositiveButton(R.string.text_understand, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            GlobalData.fm.popBackStack();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment; the initWebView thread and MyWebViewClient send plain what codes
     * to it: 1 for back, 2 with a URL in obj, 3 for the failure view.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // When the side menu is open, back closes it after a 50 ms delay instead of moving
                // the WebView back.
                case 1:
                    // 當RbmView開啟時隱藏選單
                    if (ViewControl.rbmView != null && ViewControl.rbmView.isMenuShowing()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewControl.rbmView.hideMenu();
                            }
                        }, 50);
                    }else{
                        webViewGoBack();
                    }
                    break;
                // Every URL the page tries to open comes here from shouldOverrideUrlLoading.
                case 2:
                    String returnUrl = (String) msg.obj;
                    doThingWithReturnUrl(returnUrl);
                    break;
                // Failure view: closes the loading dialog, hides the WebView and shows the
                // tv_event text instead; both fields may already be null after onDestroy.
                case 3:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (webView != null && webView.getVisibility() != View.GONE) {
                        webView.setVisibility(View.GONE);
                    }
                    if (tv_event != null && tv_event.getVisibility() != View.VISIBLE) {
                        tv_event.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Runs on a new thread because execute().get() blocks until each task's result is ready. The
     * event list query runs first and the member query second, each waiting for its result before
     * the next step.
     */
    private void initWebView() {
        Thread initWebView_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isFragmentNotStop) {
                    return;
                }

                try {
                    if (mContext != null) {
                        String getMemberIdNumber = SharePreferencesUtility.getMemberIdNumber(mContext, SharedFunctions.mMemberIdNumber);
                        String getMemberLoginPw = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);

                        String getMemberCardNumber = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
                        // The last two arguments ask for the BIRTHDAY event list; the false and
                        // empty string set the list mode rather than the submit mode that
                        // doThingWithReturnUrl uses with true and posted data.
                        getActivityData = new CheckEventListInfoAsync(mContext, getMemberCardNumber, getMemberLoginPw, false, "", "BIRTHDAY").execute().get();
                        getUserInfoData = new CheckEventUserInfoAsync(mContext, getMemberCardNumber, getMemberIdNumber, getMemberLoginPw).execute().get();

                        // An empty result from either query shows the failure view. A null result
                        // throws here and ends in the generic catch, which also sends message 3.
                        if (getActivityData.equals("") || getUserInfoData.equals("")) {
                            handler.sendEmptyMessage(3);
                        } else if (mActivity != null) {
                            // Loading has to happen on the UI thread; the extra 500 ms delay means
                            // the webView null check must be done again inside the posted
                            // runnable, since onDestroy can clear it in between.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    url = mContext.getResources().getString(R.string.url_event);

                                    if (webView == null) {
                                        return;
                                    }

                                    webView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (webView == null) {
                                                return;
                                            }

                                            webView.loadUrl(url);
                                        }
                                    }, 500L);

                                }
                            });
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }catch(Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }

                // Set on every path that reaches this point, whether the queries worked or not.
                isFragmentNotStop = false;
            }
        });
        initWebView_thread.start();
    }

    public class MyWebViewClient extends WebViewClient {

        /**
         * The url parameter hides the fragment's url field, so every test below uses the address
         * of the page that just finished. The branches are checked in order and the first match
         * wins: pages with "page-", pages with "pagethree", the card-check page, the exact event
         * address, and all other pages.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            String testUrl = "https://apptest",
                    formalUrl = "https://app";

            String getUrl;

            // Chooses which of the two literal addresses counts as the event address; url.equals
            // needs an exact match, so an address with a path or query added falls through to the
            // last branch.
            if (ConnectData.isFormat) {
                getUrl = formalUrl;
            } else {
                getUrl = testUrl;
            }

            if (url.contains("page-")) {
                if (webView == null) {
                    return;
                }

                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 初始化收藏偉
                        if (webView == null) {
                            return;
                        }

                        // Two seconds after the page finishes, asks it to set up its favorite
                        // state; the result is not used.
                        webView.evaluateJavascript("getInitFavoriteStatus()", null );
                    }
                }, 2000L);
            } else if (url.contains("pagethree")) {
                ViewControl.setMemberCardBtnShow();

                if (webView == null) {
                    return;
                }

                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView == null) {
                            return;
                        }

                        // The stored value is put inside a single-quoted JavaScript literal, so
                        // backslashes are doubled first and quotes escaped after; e.g. a'b\c
                        // becomes a\'b\\c. Doing it in the other order would double the backslash
                        // added before the quote. String.valueOf turns a null into the text null
                        // instead of throwing.
                        String requestData = String.format("getRequest('%s','%s','%s')", String.valueOf(SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw)).replace("\\", "\\\\").replace("'", "\\'"), ConnectData.getUDID(mContext), "A");

                        webView.evaluateJavascript(requestData, null );
                    }
                }, 2000L);

            } else if(url.contains("https://acstest1.nccc.com.tw/acspage/cap?")) {
                if (webView == null) {
                    return;
                }

                // Zoom by pinch is turned on for the card-check page, with the on-screen zoom
                // buttons kept hidden.
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
            } else if (url.equals(getUrl)) { // 判斷是否為活動網址
                if (webView == null) {
                    return;
                }

                // Zoom is turned back off when the event address itself finishes loading.
                webView.getSettings().setBuiltInZoomControls(false);
                webView.getSettings().setDisplayZoomControls(false);

                if (mContext == null) {
                    return;
                }

                if (mActivity == null) {
                    return;
                }

                // Finishing on the event address shows a thank-you dialog whose button replaces
                // this page with a new BirthdayEventFragent, which starts the whole load sequence
                // again.
                AlertDialog.Builder checkAlertDialog = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View customView = inflater.inflate(R.layout.item_my_favorite_dialog, null);
                checkAlertDialog.setView(customView);

                final TextView tv_event_dialog_pos_btn = customView.findViewById(R.id.tv_my_favorite_dialog_pos_btn);
                final TextView tv_event_dialog_msg = customView.findViewById(R.id.tv_my_favorite_dialog_msg);
                final AlertDialog alertDialog = checkAlertDialog.create();

                tv_event_dialog_msg.setText("感謝您報名此活動");

                tv_event_dialog_msg.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                tv_event_dialog_pos_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        changeFragment(new BirthdayEventFragent(), null);
                    }
                });
                alertDialog.show();

            }else {
                ViewControl.setMemberCardBtnShow();

                if (webView == null) {
                    return;
                }

                // Any other page counts as the event list: after two seconds the loading dialog
                // closes and the two query results from initWebView go into the page's getActivity
                // and getUserInfo functions, escaped the same way as in the pagethree branch. If
                // the queries never filled getActivityData, String.valueOf passes the text null.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            // 讓後完成載入 Loading 自動關閉
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            String activityData = String.format("getActivity('%s')", String.valueOf(getActivityData).replace("\\", "\\\\").replace("'", "\\'")),
                                    userInfoData = String.format("getUserInfo('%s')", String.valueOf(getUserInfoData).replace("\\", "\\\\").replace("'", "\\'"));

                            // Checked before each call because onDestroy can null the WebView
                            // during the delay.
                            if (webView == null) {
                                return;
                            }
                            webView.evaluateJavascript(activityData, null );
                            if (webView == null) {
                                return;
                            }
                            webView.evaluateJavascript(userInfoData, null );

                    }
                }, 2000L);

                ViewControl.setMemberCardBtnShow();
            }
        }

        /**
         * This older callback form reports WebViewClient ERROR_ codes, which are negative, so the
         * errorCode < 100 test catches every such failure and shows the failure view; an
         * unsupported scheme instead leaves the page through the shared back stack.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.d("###","Oh no! " + description);
            Log.d("###","errorCode = " + errorCode);

            if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                GlobalData.fm.popBackStack();
            } else if ((errorCode >= 400) || (errorCode < 100)) {
                view.stopLoading();  // Stop the webview loading
                if (webView != null && webView.getVisibility() != View.GONE) {
                    webView.setVisibility(View.GONE);
                }
                if (tv_event != null && tv_event.getVisibility() != View.VISIBLE) {
                    tv_event.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Always returns true, so the WebView never follows a link by itself; doThingWithReturnUrl
         * decides what happens and calls loadUrl itself for ordinary addresses.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Message msg = handler.obtainMessage(2, url);
            handler.sendMessage(msg);

            return true;
        }
    }

    // a favourite added: the button removes it next; removed: it adds it next
    private BroadcastReceiver favoriteReturn = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addOrNot = intent.getAction().equals("GET_DELETE_MY_FAVORITE_RETURN_BS");
        }
    };

    private BroadcastReceiver getEventCreditCardData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The intent must carry a Bundle extra "bundle" holding a serializable HashMap under
            // "tag"; both of the entries read below must be present and non-empty or nothing is
            // loaded.
            Bundle bundle = intent.getBundleExtra("bundle");
            HashMap<String, Object> tag = (HashMap<String, Object>) bundle.getSerializable("tag");
            if (tag != null && tag.size() > 0) {
                String orderID = (String) tag.get("T3700"),
                        transAmt = (String) tag.get("T556808");

                if (orderID == null || orderID.equals("")) {
                    return;
                }

                if (transAmt == null || transAmt.equals("")) {
                    return;
                }

                String newTranAmt = StringParser.formatTheNumber(transAmt);

                try {
                    // The decoded AppData.app03 prefix is followed by the order and amount
                    // parameters; e.g. with UDID U, order 123 and a formatted amount N this
                    // appends &OrderID=APPU123&TransAmt=N.
                    String payUrl = String.format("%s&OrderID=APP%s%s&TransAmt=%s", URLDecoder.decode(AppData.app03, "utf-8")
                            , ConnectData.getUDID(context), orderID, newTranAmt);

                    if(webView == null) {
                        return;
                    }

                    webView.loadUrl(payUrl);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Picks an action by the first marker found in the URL: requestData, shareToFB, shareToLINE,
     * mailto, a tel: prefix, or else plain loading. Every split takes a fixed index, so a URL
     * without the expected separators throws ArrayIndexOutOfBoundsException, which the final catch
     * swallows and nothing happens.
     */
    private void doThingWithReturnUrl(String getReqUrl) {
        try {
            if(getReqUrl.contains("requestData")){
                // Index 1 is the text between the first and second '=', which is decoded twice,
                // and then only the <T5568> element is kept and sent as the request body; e.g.
                // ...<T5568>X</T5568>... gives postData <T5568>X</T5568>.
                String[] part1 = getReqUrl.split("=");
                String decodedOnce = URLDecoder.decode(part1[1],"utf-8");
                String getXmlData = URLDecoder.decode(decodedOnce,"utf-8");
                String[] xml_part1 = getXmlData.split("<T5568>");
                String[] xml_part2 = xml_part1[1].split("</T5568>");

                String postData = "<T5568>" + xml_part2[0] + "</T5568>";

                if (mContext != null) {
                    String getMemberLoginPw = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
                    String getMemberCardNumber = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);

                    // The true flag and postData send a submission instead of a list query;
                    // onPostExecute runs on the UI thread, and the success dialog appears only for
                    // a reply of "00" that isn't a card event by isCreditCardEvent.
                    new CheckEventListInfoAsync(mContext, getMemberCardNumber, getMemberLoginPw, true, postData, "") {
                        @Override
                        protected void onPostExecute(String sendEventListInfo) {
                            if (mContext != null && !isCreditCardEvent(postData) && sendEventListInfo.equals("00")) {
                                AlertDialog.Builder checkAlertDialog = new AlertDialog.Builder(mContext);

                                if (mActivity == null) {
                                    return;
                                }

                                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final View customView = inflater.inflate(R.layout.item_event_send_dialog, null);
                                checkAlertDialog.setView(customView);

                                final TextView tv_event_dialog_pos_btn = customView.findViewById(R.id.tv_event_dialog_pos_btn);
                                final TextView tv_event_dialog_msg = customView.findViewById(R.id.tv_event_dialog_msg);
                                final AlertDialog alertDialog = checkAlertDialog.create();

                                tv_event_dialog_msg.setText(R.string.event_send_dialog_msg_success);

                                tv_event_dialog_pos_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();

                                        // Reopening a new fragment reloads the event list so the
                                        // page shows the updated sign-up state.
                                        changeFragment(new BirthdayEventFragent(), null);
                                    }
                                });
                                alertDialog.show();
                            }
                        }
                    }.execute();
                }
            }else if(getReqUrl.contains("shareToFB")){
                // After decoding, the text after the first "u=" is split on '='; e.g. u=X.php&t=Y
                // gives X.php&t and Y, the first is decoded again with php&t changed to php?, so
                // the shared text is X.php?Y.
                String[] tempUrl_one = getReqUrl.split("=");
                String decode_url = URLDecoder.decode(tempUrl_one[1],"utf-8");
                if(!decode_url.contains("urlNotFound")){
                    String[] tempUrl_two = decode_url.split("u=");
                    String[] tempUrl_three = tempUrl_two[1].split("=");
                    String getReqData_one = tempUrl_three[0];
                    String getReqData_two = tempUrl_three[1];
                    String sendFBurl = URLDecoder.decode(getReqData_one,"utf-8").replace("php&t", "php?") + getReqData_two;

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                    shareIntent.setType("text/plain");

                    shareIntent.putExtra(Intent.EXTRA_TEXT, sendFBurl);

                    boolean redirectFacebook = false;

                    if (mActivity == null) {
                        return;
                    }

                    // Sends the share straight to the Facebook app when it can handle text;
                    // otherwise it opens the decoded address with ACTION_VIEW instead.
                    List<ResolveInfo> resInfos = mActivity.getPackageManager().queryIntentActivities(shareIntent, 0);

                    for (ResolveInfo resInfo : resInfos) {
                        if (resInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                            shareIntent.setPackage(resInfo.activityInfo.packageName);
                            redirectFacebook = true;
                            break;
                        }
                    }

                    if (!redirectFacebook) {
                        shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(decode_url));
                    }

                    if (mContext == null) {
                        return;
                    }

                    mContext.startActivity(shareIntent);
                }else{
                    if (mContext == null) {
                        return;
                    }
                    String title = mContext.getResources().getString(R.string.text_failed);
                    String message = mContext.getResources().getString(R.string.text_failed_to_share);
                    AlertDialogUtils.alertDialogCustomView_haveTitle(mContext, title, message );
                }
            }else if(getReqUrl.contains("shareToLINE")){
                String[] tempUrl_one = getReqUrl.split("=");
                String tempUrl_two_decode = URLDecoder.decode(tempUrl_one[1],"utf-8");
                // Decoded twice, then " || " is turned back into "?", and the part after the first
                // "/?" is shared; e.g. A/?B shares B. LINE is picked when installed, otherwise the
                // system chooses a target.
                String decode_url = URLDecoder.decode(tempUrl_two_decode,"utf-8").replace(" || ", "?");
                if(!decode_url.contains("urlNotFound")){
                    String[] tempUrl_two = decode_url.split("/\\?");
                    String sendLineurl = tempUrl_two[1];

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sendLineurl);

                    if (mActivity == null) {
                        return;
                    }

                    List<ResolveInfo> resInfos = mActivity.getPackageManager().queryIntentActivities(shareIntent, 0);

                    for (ResolveInfo resInfo : resInfos) {
                        if (resInfo.activityInfo.packageName.toLowerCase().startsWith("jp.naver.line.android")) {
                            shareIntent.setPackage(resInfo.activityInfo.packageName);
                            break;
                        }
                    }

                    if (mContext == null) {
                        return;
                    }

                    mContext.startActivity(shareIntent);
                }else{
                    if (mContext == null) {
                        return;
                    }
                    String title = mContext.getResources().getString(R.string.text_failed);
                    String message = mContext.getResources().getString(R.string.text_failed_to_share);
                    AlertDialogUtils.alertDialogCustomView_haveTitle(mContext, title, message );
                }
            }else if(getReqUrl.contains("mailto")){
                // The part after ":?" is decoded and split on '&'; the first piece gives the
                // subject and the second the body, e.g. subject=Hi&body=Text gives Hi and Text.
                // The body is read as HTML before it is sent.
                String[] tempUrl_one = getReqUrl.split(":\\?");
                String decode_url = URLDecoder.decode(tempUrl_one[1],"utf-8");
                if(!decode_url.contains("urlNotFound")){
                    String[] mailParts = decode_url.split("&");
                    String title = mailParts[0].replace("subject=","");
                    String body = mailParts[1].replace("body=","");

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
                    emailIntent.setType("message/rfc822");

                    if (mContext == null) {
                        return;
                    }

                    mContext.startActivity(Intent.createChooser(emailIntent, "Share to Email..."));
                }else{
                    if (mContext == null) {
                        return;
                    }

                    String title = mContext.getResources().getString(R.string.text_failed);
                    String message = mContext.getResources().getString(R.string.text_failed_to_share);
                    AlertDialogUtils.alertDialogCustomView_haveTitle(mContext, title, message );
                }

            }else if(getReqUrl.startsWith("tel:")){

                // Strips every '+' from the tel: address; ACTION_DIAL only opens the dialer with
                // the number filled in.
                String getPhoneNumberStr = getReqUrl.replace("+","");

                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse(getPhoneNumberStr));
                if (mContext == null) {
                    return;
                }
                mContext.startActivity(phoneIntent);
            }else if (webView != null) {
                webView.loadUrl(getReqUrl);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * True only when the status field is "000" and the amount field is non-empty and not "000";
     * e.g. status 000 with amount 500 is a card event, while status 000 with amount 000 or any
     * other status is not.
     */
    private static boolean isCreditCardEvent(String xmlData) {
        String status = StringParser.getT556807(xmlData);
        String amount = StringParser.getT556808(xmlData);

        if (status != null && !status.equals("") && amount != null && !amount.equals("")) {
            if (status.equals("000") && !amount.equals("000")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mActivity != null) {
                // WebView progress runs from 0 to 100, and Activity.setProgress takes 0 to 10000,
                // so the value is multiplied by 100.
                mActivity.setProgress(newProgress*100);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Some error pages load without an error callback, so a not-found title in English or
            // Chinese also switches to the failure view.
            if (title.contains("The page cannot be found") || title.contains("網頁無法使用")) {
                view.stopLoading();  // Stop the webview loading
                if (webView != null && webView.getVisibility() != View.GONE) {
                    webView.setVisibility(View.GONE);
                }
                if (tv_event != null && tv_event.getVisibility() != View.VISIBLE) {
                    tv_event.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only the first of each pair of back messages moves back; the second only resets the flag.
     * The flag still flips when the webView is null, because the early return comes before it is
     * set.
     */
    private void webViewGoBack() {
        if (!back) {
            if (webView == null) {
                return;
            }

            webView.goBack();
            back = true;
        } else {
            back = false;
        }
    }
}
