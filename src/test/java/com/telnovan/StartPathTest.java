/*
 * Checks the splash's start sequence and MainActivity's server-fed pages against the local POS
 * server held in server. splashTo stores an account, launches the splash and skips started intents
 * without a component until it reaches the activity the splash hands off to. Other tests start
 * MainActivity directly and poll views with waitUntil while replies arrive on other threads. Some
 * tests change the server first: setAppValue alters the version, stop makes it unreachable, and
 * restartServer reloads it from an edited copy of its data file at a new address.
 */
package com.telnovan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telnovan.Activity.FlashPictureActivity;
import com.telnovan.Activity.MainActivity;
import com.telnovan.Activity.MemberLoginActivity;
import com.telnovan.PageFragmentCheckPoint.CheckPointFragment;
import com.telnovan.TabFragment.HomeFragment;
import com.telnovan.TabFragment.MemberBarcodeFragment;
import com.telnovan.stub.PosServiceStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.UnaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path against the stand-in service: version check, auto-login and the main screen's data. */
public class StartPathTest extends AppTestBase {

    /**
     * Card whose dynamic codes are read back from the server; it has to be the card of the member
     * the tests log in as.
     */
    private static final String CARD = "8860000000000011";

    private Intent splashTo(String id, String password) throws Exception {
        storeAccount(id, password);
        Activity splash = launch(FlashPictureActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        Intent next;
        // Only an intent naming a component tells which screen the splash handed off to, so others
        // are skipped.
        do {
            next = waitForStarted(splash);
        } while (next.getComponent() == null);
        return next;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void autoLoginReachesMain() throws Exception {
        assertEquals(MainActivity.class.getName(), splashTo("A123456789", "Abc12345").getComponent().getClassName());
    }

    @Test
    public void wrongStoredPasswordReachesLoginPageThroughDialog() throws Exception {
        storeAccount("A123456789", "wrong");
        Activity splash = launch(FlashPictureActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        // The server refuses the wrong password at login, and the splash reports this in an
        // AlertDialog whose positive button leads on to the login page.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next;
        do {
            next = waitForStarted(splash);
        } while (next.getComponent() == null);
        assertEquals(MemberLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static long errorDialogs() {
        // Counts every AlertDialog shown so far, not only the latest, so a second error dialog
        // opened over the first is caught too.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
    }

    @Test
    public void unreachableServiceShowsOneErrorDialog() throws Exception {
        storeAccount("A123456789", "Abc12345");
        // Stopping the server before launch makes every request fail to connect.
        server.stop();
        launch(FlashPictureActivity.class, new Intent(Intent.ACTION_MAIN));
        waitUntil(() -> errorDialogs() > 0);
        // The sleep gives a late failing request on another thread time to post its result, and
        // the idle runs it, so a duplicate dialog would show up before the count.
        Thread.sleep(500);
        idleFor(3000);
        assertEquals(1, errorDialogs());
    }

    @Test
    public void otherServerVersionShowsUpdateDialogWhoseCancelCloses() throws Exception {
        // 9.9.9 differs from the app's version, so the splash shows its update dialog instead of
        // going on.
        server.setAppValue("version", "9.9.9");
        Activity splash = launch(FlashPictureActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_version_not_the_same_negative_bt) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_version_not_the_same_negative_bt).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsServerBalances() throws Exception {
        MainActivity main = startMain();
        // The expected balances come from the server's data for the logged-in member and only
        // appear once its replies have been handled.
        waitUntil(() -> text(main, R.id.tv_value_1).equals("1140"));
        assertEquals("700", text(main, R.id.tv_value_2));
        assertEquals("3", text(main, R.id.tv_value_3));
    }

    @Test
    public void openingDrawerShowsNewDynamicCode() throws Exception {
        MainActivity main = startMain();
        // Every dynamic code request makes the server issue a fresh code for the card and forget
        // the old one, so opening the drawer must change the code and show the newest.
        String before = server.dynamicCode(CARD);
        ((SlidingDrawer) main.findViewById(R.id.mainSlidingDrawer)).open();
        waitUntil(() -> !server.dynamicCode(CARD).equals(before)
                && text(main, R.id.tv_main_drawer_qrcode).equals(server.dynamicCode(CARD)));
        assertNotEquals(before, text(main, R.id.tv_main_drawer_qrcode));
    }

    @Test
    public void barcodePagerHoldsMainAndChildCards() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.bt_member_card).performClick();
        idleFor(1000);
        assertTrue(page(main) instanceof MemberBarcodeFragment);
        ViewPager pager = main.findViewById(R.id.view_pager_card);
        waitUntil(() -> pager.getAdapter() != null);
        // The server lists the member's own card first, then each child card whose main card it
        // is, so 3 means the main card plus two children.
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void barcodePageOpensWhileTheServiceIsSlow() throws Exception {
        MainActivity main = startMain();
        // A socket that is bound but never accepted holds requests to chiefpos.url without a
        // reply; the barcode page must still open, and within ten seconds.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("chiefpos.url", "http://127.0.0.1:" + silent.getLocalPort() + "/WSChiefPos.asmx");
            long start = System.currentTimeMillis();
            main.findViewById(R.id.bt_member_card).performClick();
            idleFor(1000);
            assertTrue(page(main) instanceof MemberBarcodeFragment);
            assertTrue(System.currentTimeMillis() - start < 10000);
        }
    }

    @Test
    public void barcodeCardsReloadOnTheAppsOwnUnexportedBroadcast() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.bt_member_card).performClick();
        idleFor(1000);
        ViewPager pager = main.findViewById(R.id.view_pager_card);
        waitUntil(() -> pager.getAdapter() != null);
        // The adapter is kept by identity: a different one after the broadcast shows that the
        // cards were loaded again.
        Object first = pager.getAdapter();
        main.sendBroadcast(new Intent("GET_RETURN_RESET_TIMER_BS"));
        waitUntil(() -> pager.getAdapter() != first);
        // Every receiver registered for this action must carry RECEIVER_NOT_EXPORTED, so only
        // broadcasts from inside the app can trigger the reload.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction("GET_RETURN_RESET_TIMER_BS"))
                .allMatch(w -> (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
    }

    @Test
    public void homeSizesItsBackgroundWhenASectionHasNoData() throws Exception {
        // Drops every app48 line from the data file ((?m) anchors at each line, \R takes its line
        // break), so that home section has no data and rv_goods should be hidden.
        restartServer(text -> text.replaceAll("(?m)^app: app48=.*\\R", ""));
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.rv_goods).getVisibility());
    }

    @Test
    public void homeBannersKeepTheirPaceAfterBack() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.lo_phase_3).performClick();
        idleFor(1000);
        main.onBackPressed();
        idleFor(0);
        ViewPager pager = main.findViewById(R.id.view_pager_home);
        waitUntil(() -> pager.getAdapter() != null);
        // A one-element array lets the anonymous listener count page changes.
        int[] turns = {0};
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns[0]++;
            }
        });
        // Two turns in 12 seconds of idle means one turn every more than 4 and at most 6 seconds;
        // more turns would mean the banner sped up after coming back.
        idleFor(12000);
        assertEquals(2, turns[0]);
    }

    @Test
    public void homeLinksToMissingAppsOrBrokenLinksDoNothing() throws Exception {
        MainActivity main = startMain();
        WebView web = ((HomeFragment) page(main)).webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // With checkActivities on, starting an activity that no installed app handles throws, as
        // on a device, yet the client must still report both links as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "line://msg/text/hello"));
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://share#Intent;scheme=line"));
    }

    /** Restarts the stand-in from a copy of its data file changed by edit. */
    private void restartServer(UnaryOperator<String> edit) throws Exception {
        server.stop();
        // A temporary copy leaves the repository's data file untouched; deleteOnExit removes the
        // copy when the JVM ends.
        Path data = Files.createTempFile("posservice", ".txt");
        data.toFile().deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("stubs/posservice/com/telnovan/stub/posservice-data.txt")), "UTF-8");
        Files.write(data, edit.apply(text).getBytes("UTF-8"));
        // Port 0 takes any free port, so the new address has to be published again through
        // chiefpos.url.
        server = PosServiceStub.start(0, data);
        System.setProperty("chiefpos.url", server.url());
    }

    private static boolean lists(ListView list, String shop) {
        Adapter adapter = list.getAdapter();
        // A list with no adapter yet counts as not listing the shop; items are matched by their
        // string form.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).contains(shop)) {
                return true;
            }
        }
        return false;
    }

    private ListView openCheckPoint(MainActivity main) {
        main.findViewById(R.id.lo_phase_1).performClick();
        idleFor(1000);
        assertTrue(page(main) instanceof CheckPointFragment);
        return main.findViewById(R.id.lv_check_point_separented);
    }

    @Test
    public void checkPointListsThisMonthThenPreviousMonth() throws Exception {
        MainActivity main = startMain();
        ListView list = openCheckPoint(main);
        // The server turns the month placeholders of its data file into yyyyMM relative to the run
        // date, so the shops expected here fall in this month and the previous one on any day.
        waitUntil(() -> lists(list, "2F 香氛專櫃"));
        assertTrue(!lists(list, "5F 運動用品"));
        main.findViewById(R.id.bt_check_point_backward_month).performClick();
        waitUntil(() -> lists(list, "5F 運動用品"));
        assertTrue(!lists(list, "2F 香氛專櫃"));
    }

    @Test
    public void checkPointListsAMonthWithoutExpiringPoints() throws Exception {
        // Removes a trailing expiry from each points line; the server then files those points
        // under 99999999, which counts as valid but is left out of the expiry buckets, and the
        // month must still be listed.
        restartServer(text -> text.replaceAll("(?m)^(points: .*); expiry=\\S*$", "$1"));
        ListView list = openCheckPoint(startMain());
        waitUntil(() -> lists(list, "2F 香氛專櫃"));
    }
}
