/*
 * Shows an event web page in a WebView and connects the page to native features. onViewCreated
 * checks the network and shows a loading dialog. initWebView then fetches event-list and user-info
 * strings on a worker thread and loads the event URL on the UI thread. When a page finishes,
 * onPageFinished pushes data into it through JavaScript calls. Every navigation the page attempts
 * goes through the Handler to doThingWithReturnUrl, which turns special URLs into server
 * submissions, share intents, email or dialing and loads the rest. Receivers registered in
 * onResume and removed in onStop feed payment data and favourite add/remove results back in.
 */
package com.telnovan.PageFragmentEvent;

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
import java.util.concurrent.ExecutionException;

public class EventFragent extends BaseFragment
{
    private WebView webView;
    private TextView tv_event;

    private Context mContext;
    private Activity mActivity;
    /**
     * Raw responses fetched in initWebView; onPageFinished later passes them into the page. An
     * empty value from either one makes initWebView send message 3 instead of loading the page.
     */
    private String getActivityData, getUserInfoData = "";
    private boolean back = false;
    /**
     * Set the first time the payment URL finishes loading, so the thank-you dialog appears at most
     * once per fragment instance.
     */
    private boolean isCreditSuccess = false;
    /**
     * Read from the "EventTypeItemBundle" argument in initWebView and handed to the new
     * EventFragent whenever the page is reloaded after a dialog.
     */
    private String eventType = "";
    /**
     * True from onResume until onStop or until the loading thread has run once. The thread reads
     * it only at its start, so stopping later does not cancel an in-flight fetch.
     */
    private boolean isFragmentNotStop = true;
    /**
     * Written by favoriteReturn and read inside the evaluateJavascript callback of the favourite
     * button. True means the next tap adds the tagged event; false means it deletes it.
     */
    private volatile boolean addOrNot;
    /**
     * Created once in onViewCreated and dismissed by message 3, by onStop, or by the delayed
     * injection in onPageFinished.
     */
    private ProgressDialog progressDialog;
    /**
     * Set on the UI thread just before the delayed load, so the posted runnable reads the address
     * already assigned.
     */
    private String url;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_event, null);
        // Each new view starts in add mode until an add or delete result broadcast says otherwise.
        addOrNot = true;

        tv_event = view.findViewById(R.id.tv_event);
        webView = view.findViewById(R.id.wv_event);
        // JavaScript must be on because the fragment calls page functions such as getTag,
        // getRequest, getActivity and getUserInfo.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // onKey does not filter on the key action, so one press of back arrives here for
                // both the down and the up event; webViewGoBack turns that pair into a single
                // goBack.
                if ((keyCode == KeyEvent.KEYCODE_BACK))
                {
                    // Back is consumed only when the page has history. Otherwise false is returned
                    // and the activity handles back normally.
                    if (webView.canGoBack())
                    {
                        // Routed through message 1 so an open side menu is closed first instead of
                        // navigating the page.
                        handler.sendEmptyMessage(1);
                        return true;
                    }
                }
                return false;
            }
        });
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The favourite button belongs to the shared ViewControl, not to this layout. The listener
        // is installed here and cleared in onDestroyView, so the button stops calling into this
        // fragment once its view is gone.
        ViewControl.bt_main_menu_favorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The page's getTag result arrives JSON-encoded. For example, the value "\"abc\""
                // is unwrapped by JSONTokener to abc.
                webView.evaluateJavascript("getTag()", new ValueCallback<String>()
                {
                    @Override
                    public void onReceiveValue(String value)
                    {
                        try
                        {
                            // If the page returns null, nextValue yields a non-String object and
                            // the cast throws; the catch below logs it and no request is sent.
                            String tag = (String) new JSONTokener(value).nextValue();
                            String memberIdNumber = SharePreferencesUtility.getMemberIdNumber(mContext, SharedFunctions.mMemberIdNumber);
                            String memberCardNumber = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
                            String memberLoginPw = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
                            // The add or delete request runs asynchronously; its result broadcast
                            // flips addOrNot through favoriteReturn.
                            if (addOrNot) { new AddMyFavoriteEventAsync(mContext, memberCardNumber, memberIdNumber, memberLoginPw, tag).execute(); }
                            else { new DeleteMyFavoriteEventAsync(mContext, memberCardNumber, memberIdNumber, memberLoginPw, tag).execute(); }
                        }
                        catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ViewControl.bt_main_menu_favorite.setOnClickListener(null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing these lets the worker thread and the posted runnables, which all null-check
        // them, stop early instead of touching a destroyed fragment.
        mContext = null;
        mActivity = null;
        tv_event = null;
        webView = null;
        getActivityData = null;
        getUserInfoData = null;
        url = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Context and activity are cached lazily, because onResume can run before onViewCreated
        // has set them.
        if (mContext == null) { mContext = getContext(); }
        if (mActivity == null) { mActivity = getActivity(); }
        isFragmentNotStop = true;
        // Both receivers are registered as not exported, so other apps cannot deliver these
        // actions. They are unregistered in onStop, which keeps each register paired with one
        // unregister.
        ContextCompat.registerReceiver(mContext, getEventCreditCardData, new IntentFilter("GET_EVENT_CREDIT_CARD_DATA_BS"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // One receiver takes both the add and the delete result; its action name decides the next
        // button mode.
        IntentFilter favoriteFilter = new IntentFilter("GET_ADD_MY_FAVORITE_RETURN_BS");
        favoriteFilter.addAction("GET_DELETE_MY_FAVORITE_RETURN_BS");
        ContextCompat.registerReceiver(mContext, favoriteReturn, favoriteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Tells a loading thread that has not yet checked the flag to skip its work.
        isFragmentNotStop = false;
        if (progressDialog != null) { progressDialog.dismiss(); }
        if (getEventCreditCardData != null) { mContext.unregisterReceiver(getEventCreditCardData); }
        mContext.unregisterReceiver(favoriteReturn);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (mContext == null) { mContext = getContext(); }
        if (mActivity == null) { mActivity = getActivity(); }
        // Sets the title shown by the shared page header.
        ViewControl.setPageName_string(mContext.getResources().getString(R.string.page_event));
        if (CheckUtils.checkInternetConnection(mContext))
        {
            // The dialog is created only once, and never while the activity is finishing. The cast
            // assumes the fragment's context is an Activity.
            if (progressDialog == null && !((Activity) mContext).isFinishing()) { progressDialog = ViewControl.setLoadingDialog(mContext); }
            initWebView();
        }
        else
        {
            // When offline, a non-cancelable dialog appears whose only button pops the back stack,
            // leaving this page.
            new AlertDialog.Builder(mContext).setMessage(R.string.dialog_not_connect_network_msg).setPositiveButton(R.string.text_understand, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) { GlobalData.fm.popBackStack(); }
            }).setCancelable(false).show();
        }
    }

    private void initWebView()
    {
        // Both fetches block on execute().get(), so they run on a plain thread to keep the UI
        // thread free.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isFragmentNotStop)
                {
                    try
                    {
                        if (mContext != null)
                        {
                            // Without arguments there is no event type, so nothing is fetched or
                            // loaded.
                            if (getArguments() == null) { return; }
                            eventType = (String) getArguments().getSerializable("EventTypeItemBundle");

                            String memberIdNumber = SharePreferencesUtility.getMemberIdNumber(mContext, SharedFunctions.mMemberIdNumber);
                            String memberCardNumber = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
                            String memberLoginPw = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
                            // get() blocks this worker thread until the async task delivers its
                            // string. The false flag and empty text select list mode;
                            // doThingWithReturnUrl uses the same task with true and a text code.
                            getActivityData = new CheckEventListInfoAsync(mContext, memberCardNumber, memberLoginPw, false, "", eventType).execute().get();

                            getUserInfoData = new CheckEventUserInfoAsync(mContext, memberCardNumber, memberIdNumber, memberLoginPw).execute().get();
                            // A null result makes equals throw. The generic catch below then sends
                            // message 3, just as an empty result does.
                            if (getActivityData.equals("") || getUserInfoData.equals("")) { handler.sendEmptyMessage(3); }
                            else
                            {
                                if (mActivity != null)
                                {
                                    mActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The resource lookup and the load both happen on the
                                            // UI thread. The 500 ms post re-checks webView because
                                            // onDestroy may have cleared it by then.
                                            url = mContext.getResources().getString(R.string.url_event);
                                            if (webView != null) { webView.postDelayed(new Runnable() { @Override public void run() { if (webView == null) { return; } webView.loadUrl(url); } }, 500); }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    catch (InterruptedException | ExecutionException e) { e.printStackTrace(); handler.sendEmptyMessage(3); }
                    catch (Exception e) { e.printStackTrace(); handler.sendEmptyMessage(3); }
                    // Marks the single run as done; onResume sets the flag to true again.
                    isFragmentNotStop = false;
                }
            }
        });
        thread.start();
    }

    // 1: back key pressed, 2: URL intercepted by the web view, 3: no event data to show
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // With the side menu open, back only hides the menu after 50 ms and the page
                    // is left where it is.
                    if (ViewControl.rbmView != null && ViewControl.rbmView.isMenuShowing())
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run() { ViewControl.rbmView.hideMenu(); }
                        }, 50);
                    }
                    else { webViewGoBack(); }
                    break;

                case 2:
                    // msg.obj carries the URL that shouldOverrideUrlLoading intercepted.
                    String returnUrl = (String) msg.obj;
                    doThingWithReturnUrl(returnUrl);
                    break;

                case 3:
                    // Swaps the web view for the tv_event text when there is nothing to show.
                    if (progressDialog != null) { progressDialog.dismiss(); }
                    if (webView != null && webView.getVisibility() != View.GONE) { webView.setVisibility(View.GONE); }
                    if (tv_event != null && tv_event.getVisibility() != View.VISIBLE) { tv_event.setVisibility(View.VISIBLE); }
                    break;
            }
        }
    };

    private void webViewGoBack()
    {
        // Alternates between two states: the first call goes back and sets back; the next call
        // only clears it. Two messages in a row therefore give exactly one goBack.
        if (!back)
        {
            if (webView == null) { return; }
            webView.goBack();
            back = true;
        }
        else { back = false; }
    }

    /**
     * Checks the URL for the markers in this order, and the first match wins. Anything unmatched
     * is loaded back into the web view. A malformed URL, for example one with no "=", throws an
     * index exception that is only logged, so nothing happens.
     */
    private void doThingWithReturnUrl(String url)
    {
        try
        {
            if (url.contains("requestData"))
            {
                // Takes the text between the first and second "=", so a value that itself contains
                // "=" gets cut short.
                String encodeString = url.split("=")[1];
                String decodeString = URLDecoder.decode(encodeString, "utf-8");
                // The value is decoded twice because it arrives encoded twice: "%253C" becomes
                // "%3C" and then "<".
                decodeString = URLDecoder.decode(decodeString, "utf-8");
                // Rebuilds the first <T5568> block with its tags. For example,
                // "x<T5568>abc</T5568>y" becomes "<T5568>abc</T5568>"; a string without the tag
                // throws and is caught.
                String[] splitString = decodeString.split("<T5568>");
                String returnTextCode = "<T5568>" + splitString[1].split("</T5568>")[0] + "</T5568>";
                if (mContext != null)
                {
                    String memberLoginPw = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
                    String memberCardNumber = SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber);
                    // The same task as in initWebView, now with true and the extracted code, so it
                    // submits instead of listing. onPostExecute runs on the UI thread.
                    new CheckEventListInfoAsync(mContext, memberCardNumber, memberLoginPw, true, returnTextCode, "")
                    {
                        @Override
                        protected void onPostExecute(String checkResult)
                        {
                            // A success dialog appears only for the result "00" and only when
                            // isCreditCardEvent is false.
                            if (mContext != null && !isCreditCardEvent(returnTextCode) && checkResult.equals("00"))
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                if (mActivity == null) { return; }
                                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialogView = inflater.inflate(R.layout.item_event_send_dialog, null);
                                builder.setView(dialogView);
                                TextView messageView = dialogView.findViewById(R.id.tv_event_dialog_msg);
                                TextView okView = dialogView.findViewById(R.id.tv_event_dialog_pos_btn);
                                AlertDialog dialog = builder.create();
                                messageView.setText(R.string.event_send_dialog_msg_success);
                                okView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("EventTypeItemBundle", eventType);
                                        // Reloads by replacing this page with a new instance that
                                        // carries the same eventType.
                                        changeFragment(new EventFragent(), bundle);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }.execute();
                }
            }
            else if (url.contains("shareToFB"))
            {
                String encodeString = url.split("=")[1];
                String decodeString = URLDecoder.decode(encodeString, "utf-8");
                if (!decodeString.contains("urlNotFound"))
                {
                    // Keeps the part after "u=", splits it at "=", decodes the first piece and
                    // turns "php&t" into "php?". For example, "x.php&t=y" gives "x.php?y".
                    encodeString = decodeString.split("u=")[1];
                    String[] splitUrl = encodeString.split("=");
                    encodeString = URLDecoder.decode(splitUrl[0], "utf-8");
                    String shareUrl = encodeString.replace("php&t", "php?") + splitUrl[1];

                    // Looks for an installed handler whose package starts with the fixed prefix.
                    // If one is found, the share intent is pinned to it.
                    boolean facebookAppFound = false;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

                    if (mActivity == null) { return; }
                    for (ResolveInfo info : mActivity.getPackageManager().queryIntentActivities(shareIntent, 0))
                    {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana"))
                        {
                            shareIntent.setPackage(info.activityInfo.packageName);
                            facebookAppFound = true;
                            break;
                        }
                    }

                    // With no matching app, the fallback opens the whole decoded string as a view
                    // intent, not shareUrl.
                    if (!facebookAppFound) { shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodeString)); }
                    if (mContext == null) { return; }
                    mContext.startActivity(shareIntent);
                }
                else
                {
                    if (mContext == null) { return; }
                    String dialogTitle = mContext.getResources().getString(R.string.text_failed);
                    String message = mContext.getResources().getString(R.string.text_failed_to_share);
                    AlertDialogUtils.alertDialogCustomView_haveTitle(mContext, dialogTitle, message);
                }
            }
            else if (url.contains("shareToLINE"))
            {
                String encodeString = url.split("=")[1];
                String decodeString = URLDecoder.decode(encodeString, "utf-8");
                // Decoded twice, then " || " is turned back into "?" before the "urlNotFound"
                // check.
                decodeString = URLDecoder.decode(decodeString, "utf-8");
                decodeString = decodeString.replace(" || ", "?");
                if (!decodeString.contains("urlNotFound"))
                {
                    // Keeps only the text after the first "/?". For example, "a/?b" gives "b"; a
                    // string without "/?" throws and is caught.
                    String[] splitUrl = decodeString.split("/\\?");
                    decodeString = splitUrl[1];
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, decodeString);

                    if (mActivity == null) { return; }
                    // If no package matches the prefix, the intent stays unpinned and the system
                    // chooses the handler.
                    for (ResolveInfo info : mActivity.getPackageManager().queryIntentActivities(shareIntent, 0))
                    {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("jp.naver.line.android"))
                        {
                            shareIntent.setPackage(info.activityInfo.packageName);
                            break;
                        }
                    }
                    if (mContext == null) { return; }
                    mContext.startActivity(shareIntent);
                }
                else
                {
                    if (mContext == null) { return; }
                    String dialogTitle = mContext.getResources().getString(R.string.text_failed);
                    String message = mContext.getResources().getString(R.string.text_failed_to_share);
                    AlertDialogUtils.alertDialogCustomView_haveTitle(mContext, dialogTitle, message);
                }
            }
            else if (url.contains("mailto"))
            {
                // Takes the part after ":?" and decodes it once.
                String encodeString = url.split(":\\?")[1];
                String decodeString = URLDecoder.decode(encodeString, "utf-8");
                if (!decodeString.contains("urlNotFound"))
                {
                    // Expects "subject=...&body=...". For example, "subject=Hi&body=Text" gives
                    // the title "Hi" and the text "Text". A body containing "&" is cut at that
                    // point.
                    String[] splitUrl = decodeString.split("&");
                    String title = splitUrl[0].replace("subject=", "");
                    String text = splitUrl[1].replace("body=", "");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    // The body is parsed as HTML before it is shared.
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                    intent.setType("message/rfc822");
                    if (mContext == null) { return; }
                    mContext.startActivity(Intent.createChooser(intent, "Share to Email..."));
                }
                else
                {
                    if (mContext == null) { return; }
                    String dialogTitle = mContext.getResources().getString(R.string.text_failed);
                    String message = mContext.getResources().getString(R.string.text_failed_to_share);
                    AlertDialogUtils.alertDialogCustomView_haveTitle(mContext, dialogTitle, message);
                }
            }
            else if (url.startsWith("tel:"))
            {
                // Removes every '+', so "tel:+123" becomes "tel:123" before the dialer opens.
                url = url.replace("+", "");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                if (mContext == null) { return; }
                mContext.startActivity(intent);
            }
            else if (url.contains("shareToOthers"))
            {
                // Decoded once, then shared as plain text through a system chooser unless the page
                // reported "urlNotFound".
                String encodeString = url.split("=")[1];
                String decodeString = URLDecoder.decode(encodeString, "utf-8");

                if (decodeString.contains("urlNotFound"))
                {
                    if (mContext == null) { return; }
                    String dialogTitle = mContext.getResources().getString(R.string.text_failed);
                    String message = mContext.getResources().getString(R.string.text_failed_to_share);
                    AlertDialogUtils.alertDialogCustomView_haveTitle(mContext, dialogTitle, message);
                }
                else
                {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, decodeString);
                    shareIntent.setType("text/plain");
                    Intent chooser = Intent.createChooser(shareIntent, null);

                    if (mContext == null) { return; }
                    mContext.startActivity(chooser);
                }
            }
            else { webView.loadUrl(url); }
        }
        catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }
    }

    private BroadcastReceiver getEventCreditCardData = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Expects a serialized HashMap under "tag" inside the "bundle" extra.
            Bundle bundle = intent.getBundleExtra("bundle");
            HashMap<String, String> getCreditCardData_HashMap = (HashMap<String, String>) bundle.getSerializable("tag");

            if (getCreditCardData_HashMap != null && getCreditCardData_HashMap.size() > 0)
            {
                String out_trade_no = getCreditCardData_HashMap.get("T3700");
                String price = getCreditCardData_HashMap.get("T556808");
                // The payment page loads only when both the trade number and the price are
                // non-empty.
                if (out_trade_no != null && !out_trade_no.equals("") && price != null && !price.equals(""))
                {
                    price = StringParser.formatTheNumber(price);
                    try
                    {
                        // Joins the decoded base from AppData.app03 with OrderID "APP" + UDID +
                        // trade number and the formatted amount. With UDID "U1", trade "42" and
                        // amount "100", the tail is "&OrderID=APPU142&TransAmt=100".
                        String url = String.format("%s&OrderID=APP%s%s&TransAmt=%s", URLDecoder.decode(AppData.app03, "utf-8"), ConnectData.getUDID(context), out_trade_no, price);
                        if (webView == null) { return; }
                        webView.loadUrl(url);
                    }
                    catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                }
            }
        }
    };

    // a favourite added: the button removes it next; removed: it adds it next
    private BroadcastReceiver favoriteReturn = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) { addOrNot = intent.getAction().equals("GET_DELETE_MY_FAVORITE_RETURN_BS"); }
    };

    /**
     * Chooses follow-up work by the URL that just finished loading; each injection waits 2000 ms
     * after the page finishes.
     */
    public class MyWebViewClient extends WebViewClient
    {
        private MyWebViewClient() {}

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // ConnectData.isFormat picks which payment address counts. The comparison below uses
            // equals, so the address with any extra path or slash does not match.
            String paymentUrl = ConnectData.isFormat ? "https://app" : "https://apptest";
            if (url.contains("page-"))
            {
                if (webView == null) { return; }
                webView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (webView == null) { return; }
                        // On detail pages, asks the page to set its own favourite status.
                        webView.evaluateJavascript("getInitFavoriteStatus()", null);
                    }
                }, 2000);
            }
            else if (url.contains("pagethree"))
            {
                // Sends the stored password, the device UDID and "A" to the page's getRequest
                // function.
                ViewControl.setMemberCardBtnShow();
                if (webView == null) { return; }
                webView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (webView == null) {return;}
                        String memberLoginPw = SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw);
                        String udid = ConnectData.getUDID(mContext);
                        // Backslashes are doubled before quotes are escaped, so the value stays
                        // inside the single-quoted JavaScript literal. For example, it's becomes
                        // it\'s.
                        if (memberLoginPw != null) { memberLoginPw = memberLoginPw.replace("\\", "\\\\").replace("'", "\\'"); }
                        String request = String.format("getRequest('%s','%s','%s')", memberLoginPw, udid, "A");
                        webView.evaluateJavascript(request, null);
                    }
                }, 2000);
            }
            else if (url.contains("https://acstest1.nccc.com.tw/acspage/cap?"))
            {
                if (webView == null) { return; }
                // Built-in zoom is on for this page with the on-screen controls hidden, so only
                // pinch zoom works.
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
            }
            else if (url.equals(paymentUrl) && !isCreditSuccess)
            {
                isCreditSuccess = true;
                if (webView == null) { return; }

                webView.getSettings().setBuiltInZoomControls(false);
                webView.getSettings().setDisplayZoomControls(false);
                if (mContext == null || mActivity == null) { return; }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.item_my_favorite_dialog, null);
                builder.setView(dialogView);
                TextView okView = dialogView.findViewById(R.id.tv_my_favorite_dialog_pos_btn);
                TextView messageView = dialogView.findViewById(R.id.tv_my_favorite_dialog_msg);
                AlertDialog dialog = builder.create();
                messageView.setText("感謝您報名此活動");
                messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                okView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("EventTypeItemBundle", eventType);
                        changeFragment(new EventFragent(), bundle);
                    }
                });
                dialog.show();
            }
            else
            {
                ViewControl.setMemberCardBtnShow();
                if (webView == null) { return; }
                webView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Any other page dismisses the loading dialog and receives both fetched
                        // strings. String.valueOf turns a null into "null", and both values use
                        // the same escaping as in getRequest.
                        if (progressDialog != null) { progressDialog.dismiss(); }
                        String getActivityData_JavaScript = String.format("getActivity('%s')", String.valueOf(getActivityData).replace("\\", "\\\\").replace("'", "\\'"));
                        String getUserInfoData_JavaScript = String.format("getUserInfo('%s')", String.valueOf(getUserInfoData).replace("\\", "\\\\").replace("'", "\\'"));
                        if (webView == null) { return; }
                        webView.evaluateJavascript(getActivityData_JavaScript, null);
                        if (webView == null) { return; }
                        webView.evaluateJavascript(getUserInfoData_JavaScript, null);
                    }
                }, 2000);
                ViewControl.setMemberCardBtnShow();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // This overload reports errorCode as one of WebViewClient's ERROR_ constants, which
            // are negative.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("###", "Oh no! " + description);
            Log.d("###", "errorCode = " + errorCode);
            // An unsupported scheme leaves the page. Other codes, all below 100 here, stop loading
            // and show tv_event in place of the web view.
            if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) { GlobalData.fm.popBackStack(); }
            else
            {
                if (errorCode >= 400 || errorCode < 100)
                {
                    view.stopLoading();
                    if (webView != null && webView.getVisibility() != View.GONE) { webView.setVisibility(View.GONE); }
                    if (tv_event != null && tv_event.getVisibility() != View.VISIBLE) { tv_event.setVisibility(View.VISIBLE); }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every navigation is consumed and handed to the main-thread handler as message 2, so
            // all URLs pass through doThingWithReturnUrl.
            Message msg = handler.obtainMessage(2, url);
            handler.sendMessage(msg);
            return true;
        }
    }

    public class MyWebChromeClient extends WebChromeClient
    {
        private MyWebChromeClient() {}

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Activity progress runs from 0 to 10000, so the 0–100 value is scaled; for example,
            // 45 becomes 4500.
            if (mActivity != null) { mActivity.setProgress(newProgress * 100); }
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // A page whose title contains either error text is stopped and replaced by tv_event.
            if (title.contains("The page cannot be found") || title.contains("網頁無法使用"))
            {
                view.stopLoading();
                if (webView != null && webView.getVisibility() != View.GONE) { webView.setVisibility(View.GONE); }
                if (tv_event != null && tv_event.getVisibility() != View.VISIBLE) { tv_event.setVisibility(View.VISIBLE); }
            }
        }
    }

    /**
     * True only when both fields parsed from the code are non-empty, the first equals "000" and
     * the second does not. For example, "000" and "150" give true, "000" and "000" give false, and
     * a missing field gives false.
     */
    private static boolean isCreditCardEvent(String returnTextCode)
    {
        String activityType = StringParser.getT556807(returnTextCode);
        String amount = StringParser.getT556808(returnTextCode);
        if (activityType != null && !activityType.equals("") && amount != null && !amount.equals(""))
        {
            return activityType.equals("000") && !amount.equals("000");
        }

        return false;
    }
}
