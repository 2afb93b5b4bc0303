/*
 * Tests of `MainActivity` after a login: the first page, the five tab buttons and their highlight,
 * the side menu rows, Back on an empty stack, a start that does not block on an unanswering
 * service, and tear-down during the countdown. `tap` clicks a view, idles one second and returns
 * the fragment now in the content frame. Each test gets a fresh activity from `logInAndStart`.
 */
package com.telnovan;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telnovan.Activity.MainActivity;
import com.telnovan.BaseView.BaseImageTextButton;
import com.telnovan.BaseView.RibbonMenuView;
import com.telnovan.PageFragmentAbout.AboutFragment;
import com.telnovan.PageFragmentAppInfo.AppInfoFragment;
import com.telnovan.PageFragmentEvent.EventTypeFragment;
import com.telnovan.PageFragmentFloorInfo.FloorInfoWebViewFragment;
import com.telnovan.PageFragmentNews.NewsFragment;
import com.telnovan.PageFragmentRestaurant.RestaurantFragment;
import com.telnovan.PageFragmentSweetService.SweetServiceFragment;
import com.telnovan.PageFragmentTrafficInfo.TrafficInfoInfoFragment;
import com.telnovan.TabFragment.CampaignFragment;
import com.telnovan.TabFragment.EDMFragment;
import com.telnovan.TabFragment.HomeFragment;
import com.telnovan.TabFragment.MemberFunctionsFragment;
import com.telnovan.TabFragment.ParkingSpaceInquiryFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MainActivity: its first page, the five tabs, the member-card button, the side menu and Back. */
public class MainActivityTest extends AppTestBase {

    private MainActivity main;

    @Before
    public void logInAndStart() throws Exception {
        main = startMain();
    }

    private Fragment page() {
        return page(main);
    }

    /**
     * One second of idle lets the fragment transaction and the page's first work run before the
     * page is read.
     */
    private Fragment tap(int id) throws Exception {
        main.findViewById(id).performClick();
        idleFor(1000);
        return page();
    }

    @Test
    public void startsWithHome() {
        assertTrue(page() instanceof HomeFragment);
    }

    @Test
    public void tabsOpenTheirNamedPagesAndHighlightOnlyTheSelected() throws Exception {
        int[] tabs = {R.id.bt_tabbar_1, R.id.bt_tabbar_2, R.id.bt_tabbar_3, R.id.bt_tabbar_4, R.id.bt_tabbar_5};
        Class<?>[] pages = {MemberFunctionsFragment.class, CampaignFragment.class, HomeFragment.class,
                ParkingSpaceInquiryFragment.class, NewsFragment.class};
        int[] titles = {R.string.page_member_functions, R.string.page_campaign, R.string.page_home,
                R.string.label_tab_parking, R.string.label_news};
        // The tab text color that marks the selected tab; every other tab must use a different
        // color.
        int selected = main.getResources().getColor(R.color.color_tab_bar_content_selected);
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(pages[i], tap(tabs[i]).getClass());
            assertEquals(main.getString(titles[i]), ((TextView) main.findViewById(R.id.tv_title_page_name)).getText().toString());
            for (int j = 0; j < tabs.length; j++) {
                BaseImageTextButton tab = main.findViewById(tabs[j]);
                // Only tab i may carry the selected color and bold type. This is checked on all
                // five tabs after every tap, so a highlight left behind by the previous tab fails
                // the test.
                assertEquals(i == j, tab.getCurrentTextColor() == selected);
                assertEquals(i == j ? Typeface.BOLD : Typeface.NORMAL, tab.getTypeface().getStyle());
            }
        }
    }

    @Test
    public void memberFunctionsLoadingDialogIsGoneOnceAmountsAreShown() throws Exception {
        main.findViewById(R.id.bt_tabbar_1).performClick();
        // the page starts its load without the main looper running, so the load ends before the
        // UI thread gets to create the loading dialog
        main.getSupportFragmentManager().executePendingTransactions();
        // Real time passes so the background load can finish before the looper is run.
        Thread.sleep(1000);
        waitUntil(() -> "700".equals(((TextView) main.findViewById(R.id.tv_value_2)).getText().toString()));
        idleFor(0);
        // Any progress dialog that was created must have been dismissed once the amounts are
        // shown; a dialog still showing after the load ended fails the test.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void sideMenuRowsOpenTheirPages() throws Exception {
        RibbonMenuView menu = main.findViewById(R.id.ribbonMenuView);
        tap(R.id.bt_menu);
        assertTrue(menu.isMenuShowing());
        Class<?>[] pages = {MemberFunctionsFragment.class, FloorInfoWebViewFragment.class, EventTypeFragment.class,
                RestaurantFragment.class, CampaignFragment.class, EDMFragment.class, TrafficInfoInfoFragment.class,
                SweetServiceFragment.class, AboutFragment.class, AppInfoFragment.class};
        String[] titles = main.getResources().getStringArray(R.array.side_bar_pages_array);
        ListView rows = main.findViewById(R.id.lv_rbm);
        // Ten rows, matching the ten expected page classes and the ten titles in
        // `side_bar_pages_array`, in the same order.
        assertEquals(10, rows.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            // Rows are clicked in turn without reopening the menu, and row i must open page i with
            // title i.
            rows.performItemClick(null, i, i);
            idleFor(1000);
            assertEquals(pages[i], page().getClass());
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.tv_title_page_name)).getText().toString());
        }
    }

    @Test
    public void backOnEmptyStackAsksToLeave() throws Exception {
        main.onBackPressed();
        idleFor(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button confirms leaving, after which the activity must be finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startDoesNotWaitForTheService() throws Exception {
        // Port 0 lets the system pick a free port. The socket accepts connections but never
        // answers, so any service call made at start would hang.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("chiefpos.url", "http://127.0.0.1:" + silent.getLocalPort() + "/WSChiefPos.asmx");
            long start = System.nanoTime();
            Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            // Setting up the activity must take less than 10 s (10,000,000,000 ns), so start-up
            // must not wait on the service.
            assertTrue(System.nanoTime() - start < 10_000_000_000L);
            silent.setSoTimeout(1000);
            try {
                // Accepts and closes every pending connection until one second passes with none,
                // so requests made during the start do not stay open after the test.
                while (true) {
                    silent.accept().close();
                }
            } catch (SocketTimeoutException noMoreRequests) {
            }
        }
    }

    @Test
    public void destroyedInTheCountdownsLastSecondStaysQuiet() throws Exception {
        TextView timer = main.findViewById(R.id.tv_main_drawer_timer);
        waitUntil(() -> {
            idleFor(1000);
            // The timer text is polled one second at a time until it shows 00 minutes 01 second,
            // the countdown's last second.
            return timer.getText().toString().equals("00 \u5206 01 \u79d2");
        });
        // The activity is destroyed in that last second and the looper then runs 3 s past the
        // countdown's end; the test passes if nothing throws.
        mainController.pause().stop().destroy();
        idleFor(3000);
    }
}
