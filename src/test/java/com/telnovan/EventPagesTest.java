/*
 * Robolectric tests that drive the event pages from the member functions tab and play the web
 * page's side themselves, since no JavaScript runs. Each test starts on the general events page:
 * `openGeneralEvents` opens it, `loadPage` lets the web view load and receive its data, and a
 * receiver gathers the favourite, payment and failure broadcasts into `actions`. The `ScriptLog`
 * shadow keeps every evaluated script, so `scriptArg` can read back what the app handed to the
 * page. `follow` and `submit` call the web view client directly, the way the page would by
 * following a link.
 */
package com.telnovan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.Activity.MainActivity;
import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.PageFragmentBirthdayGift.BirthdayEventFragent;
import com.telnovan.PageFragmentEvent.EventFragent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Event types → EventFragent: the list and profile handed to the page, sign-ups and the favourite button.
 * Robolectric runs no JavaScript: the tests answer for the page (its URLs, its getTag() value).
 */
@Config(shadows = EventPagesTest.ScriptLog.class)
public class EventPagesTest extends AppTestBase {

    /** Keeps every script the app evaluates in a web view. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so it holds scripts from every web view in every test until `openGeneralEvents`
         * clears it.
         */
        static final List<String> scripts = new ArrayList<String>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Passing the call on keeps `ShadowWebView`'s own record, which
            // `getLastEvaluatedJavascript` and `getLastEvaluatedJavascriptCallback` read.
            super.evaluateJavascript(script, callback);
        }
    }

    private MainActivity main;
    private WebView web;
    /**
     * Broadcast actions in the order they arrive. Tests compare its size and order, so one
     * unexpected broadcast fails them.
     */
    private final List<String> actions = new ArrayList<String>();

    @Before
    public void openGeneralEvents() throws Exception {
        // The log is static and outlives the previous test, so it is emptied before the activity
        // can evaluate anything.
        ScriptLog.scripts.clear();
        main = startMain();
        main.findViewById(R.id.bt_tabbar_1).performClick();
        idleFor(1000);
        main.findViewById(R.id.ll_button_region_2_phase_4).performClick();
        // The type list is filled asynchronously, so the test waits until the list view exists and
        // has an adapter before reading rows.
        waitUntil(() -> main.findViewById(R.id.lv_list) != null && ((ListView) main.findViewById(R.id.lv_list)).getAdapter() != null);
        ListView types = main.findViewById(R.id.lv_list);
        assertEquals(Arrays.asList("一般活動", "壽星活動"), Arrays.asList(types.getAdapter().getItem(0), types.getAdapter().getItem(1)));
        // Row 0 is the general events type. A null view is enough because only the position and id
        // are passed to the click listener.
        types.performItemClick(null, 0, 0);
        loadPage();
        IntentFilter filter = new IntentFilter("GET_ADD_MY_FAVORITE_RETURN_BS");
        filter.addAction("GET_DELETE_MY_FAVORITE_RETURN_BS");
        filter.addAction("GET_EVENT_CREDIT_CARD_DATA_BS");
        filter.addAction("API_RESPONSE_CODE_FAILED");
        // The receiver is registered after the page has loaded, so broadcasts sent during setup
        // are not counted.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Lets the event page shown load the web page, which then gets its data. */
    private void loadPage() throws Exception {
        idleFor(0);
        web = main.findViewById(R.id.wv_event);
        // Fires the page-loaded callbacks that a real load would raise, which starts the app's
        // data requests for the page.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        waitUntil(() -> {
            idleFor(100);
            // Polls with short idles until the last URL loaded is about:blank, then idles another
            // 2000 ms so the page's data can arrive and be handed to the page.
            return "about:blank".equals(shadowOf(web).getLastLoadedUrl());
        });
        idleFor(2000);
    }

    /** Member functions → birthday gifts → the birthday events page. */
    private void openBirthdayEvents() throws Exception {
        // Leaves for the home tab and back to the member tab, so the birthday page is opened from
        // a fresh member functions page.
        main.findViewById(R.id.bt_tabbar_3).performClick();
        idleFor(1000);
        main.findViewById(R.id.bt_tabbar_1).performClick();
        idleFor(1000);
        main.findViewById(R.id.ll_button_region_2_phase_3).performClick();
        waitUntil(() -> main.findViewById(R.id.bt_birthday_event) != null);
        main.findViewById(R.id.bt_birthday_event).performClick();
        loadPage();
        assertTrue(page(main) instanceof BirthdayEventFragent);
    }

    /** The page follows a link: the app decides what it opens. */
    private void follow(String url) {
        // The client's return value is ignored. The test reads what the app loaded or sent
        // afterwards, and `idleFor(0)` runs whatever the handler posted to the main looper.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idleFor(0);
    }

    /** The page sends a sign-up form the way it does: its T5568 block twice URL-encoded in a requestData URL. */
    private void submit(String block) throws Exception {
        // Encoding twice turns `<` first into `%3C` and then into `%253C`. The app has to decode
        // twice to get the block back.
        follow("https://event.mall.example/?requestData=" + URLEncoder.encode(URLEncoder.encode(block, "UTF-8"), "UTF-8"));
    }

    /** Signs up for the free event E001 while the stand-in, which answers one request at a time, is held busy. */
    private void signUpForTheFreeEventWhileTheServerIsBusy() throws Exception {
        // The form is sent while this thread holds the lock on `server`. The dialog is awaited
        // only after the lock is released.
        synchronized (server) {
            submit("<T5568><T556801>E001</T556801><T556807>001</T556807><T556808>000</T556808></T5568>");
        }
        // Waits for a dialog that has the event message view, because other dialogs (such as a
        // progress dialog) may be the latest one first.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_event_dialog_msg) != null);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_event_dialog_msg);
        assertEquals(main.getString(R.string.event_send_dialog_msg_success), msg.getText().toString());
    }

    /**
     * Returns the URL-decoded argument of the first logged call of `function`, or an empty string
     * if there is none, so `contains` assertions fail instead of throwing.
     */
    private String scriptArg(String function) throws Exception {
        for (String s : ScriptLog.scripts) {
            if (s.startsWith(function + "('")) {
                // Cuts the function name plus `('` from the front and `')` from the end:
                // `getActivity('a%20b')` gives `a%20b`, which decodes to `a b`.
                return URLDecoder.decode(s.substring(function.length() + 2, s.length() - 2), "UTF-8");
            }
        }
        return "";
    }

    @Test
    public void eventListOfTheTypeReachesThePage() throws Exception {
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_fragment_contain) instanceof EventFragent);
        // The event list that the app passed to the page's `getActivity` call must hold the
        // general events and must not hold the birthday gift pickup.
        String list = scriptArg("getActivity");
        assertTrue(list.contains("聖誕手作課") && list.contains("親子烘焙課"));
        assertFalse(list.contains("壽星禮領取"));
        assertTrue(scriptArg("getUserInfo").contains("王小明"));
    }

    @Test
    public void freeSignUpShowsSuccess() throws Exception {
        signUpForTheFreeEventWhileTheServerIsBusy();
    }

    @Test
    public void ordinaryLinksLoadInBothPages() throws Exception {
        follow("https://event.mall.example/hotel.html");
        assertEquals("https://event.mall.example/hotel.html", shadowOf(web).getLastLoadedUrl());
        openBirthdayEvents();
        follow("https://event.mall.example/page-2.html");
        assertEquals("https://event.mall.example/page-2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void birthdayPageSignsUpAndHandsAPasswordWithAQuoteToItsScriptIntact() throws Exception {
        openBirthdayEvents();
        signUpForTheFreeEventWhileTheServerIsBusy();
        SharePreferencesUtility.setMemberLoginPw(context, SharedFunctions.mMemberLoginPw, "Abc'12345");
        // Finishing a page whose URL contains `pagethree` makes the app call the page's
        // `getRequest` with the stored password, which this test reads back.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://event.mall.example/pagethree");
        idleFor(2000);
        // The quote in the password must come through escaped as `\'`, so the JavaScript string
        // literal stays closed at the right place; the UDID and `'A'` follow it.
        assertEquals("getRequest('Abc\\'12345','" + ConnectData.getUDID(context) + "','A')", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void paidSignUpOpensPaymentWithTheOrder() throws Exception {
        submit("<T5568><T556801>E002</T556801><T556807>000</T556807><T556808>600</T556808></T5568>");
        waitUntil(() -> actions.contains("GET_EVENT_CREDIT_CARD_DATA_BS") && shadowOf(web).getLastLoadedUrl().contains("TransAmt"));
        // A paid sign-up must send only the payment broadcast: no failure and no favourite
        // broadcast.
        assertEquals(1, actions.size());
        String url = shadowOf(web).getLastLoadedUrl();
        // The order ID is `APP`, then the device UDID, then exactly 12 digits; the amount 600 is
        // the one given in the T556808 field of the submitted block.
        assertTrue(url, url.matches("https://pay\\.mall\\.example/checkout\\?MerchantID=MALL01&OrderID=APP"
                + ConnectData.getUDID(context) + "\\d{12}&TransAmt=600"));
    }

    @Test
    public void favouriteButtonAddsThenRemovesTheEvent() throws Exception {
        String tag = "<T5568><T556801>E002</T556801></T5568>";
        for (int i = 0; i < 2; i++) {
            ViewControl.bt_main_menu_favorite.performClick();
            assertEquals("getTag()", shadowOf(web).getLastEvaluatedJavascript());
            // `evaluateJavascript` callbacks receive a JSON value, so the page's string tag is
            // passed JSON-quoted, as a real web view would deliver it.
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(tag));
            final int n = i + 1;
            // Waiting for exactly i + 1 broadcasts makes the first press finish its add before the
            // second press is treated as a delete.
            waitUntil(() -> actions.size() == n);
        }
        assertEquals(Arrays.asList("GET_ADD_MY_FAVORITE_RETURN_BS", "GET_DELETE_MY_FAVORITE_RETURN_BS"), actions);
    }

    @Test
    public void backRightAfterTheRequestPageLoadsLeavesWithoutACrash() throws Exception {
        // The request page is finished and Back is pressed at once, so the page's data call is
        // still pending when the fragment is left; the test passes if idling through that call
        // does not throw.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://event.mall.example/pagethree");
        main.onBackPressed();
        idleFor(2000);
        assertFalse(page(main) instanceof EventFragent);
    }

    @Test
    public void favouriteButtonAfterLeavingTheEventPageDoesNothing() throws Exception {
        main.findViewById(R.id.bt_tabbar_3).performClick();
        idleFor(1000);
        // The log is cleared after leaving the page, so any script the favourite button evaluated
        // from here on would show up.
        ScriptLog.scripts.clear();
        ViewControl.bt_main_menu_favorite.performClick();
        idleFor(0);
        // With no event page shown, the button must neither ask a page for its tag nor cause any
        // broadcast.
        assertTrue(ScriptLog.scripts.isEmpty() && actions.isEmpty());
    }
}
