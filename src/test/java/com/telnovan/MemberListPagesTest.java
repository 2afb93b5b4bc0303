/*
 * Tests the member functions pages that list rows from the server: birthday coupons, with the
 * button that opens the birthday events, child cards, and campaigns. `open` clicks a button and
 * waits for the page's list to get an adapter. `text` builds a row with the adapter and reads one
 * of its text views. The last test feeds `CampaignListAdapter` one item built locally.
 */
package com.telnovan;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.Activity.MainActivity;
import com.telnovan.Adapter.CampaignListAdapter;
import com.telnovan.InfoItem.CampaignItem;
import com.telnovan.PageFragmentBirthdayGift.BirthdayEventFragent;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pages of the member functions tab that list the member's birthday coupons, child cards and the campaigns. */
public class MemberListPagesTest extends AppTestBase {

    private MainActivity main;

    @Before
    public void openMemberFunctions() throws Exception {
        main = startMain();
        main.findViewById(R.id.bt_tabbar_1).performClick();
        idleFor(1000);
    }

    /** Opens the page behind a member functions button; returns its list once the server's rows are in. */
    private ListView open(int button) throws Exception {
        main.findViewById(button).performClick();
        // The list is filled once the server reply arrives, so the wait needs both the list view
        // and its adapter.
        waitUntil(() -> main.findViewById(R.id.lv_list) != null && ((ListView) main.findViewById(R.id.lv_list)).getAdapter() != null);
        return main.findViewById(R.id.lv_list);
    }

    private static String text(ListView list, int row, int id) {
        // Building the row with a null convert view makes the adapter inflate a new row, so the
        // text read is exactly what `getView` set for that position.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void birthdayCouponsListedAndBirthdayEventsOpen() throws Exception {
        ListView list = open(R.id.ll_button_region_2_phase_3);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("壽星咖啡兌換券", text(list, 0, R.id.tv_more_coupon_title));
        assertEquals("活動地點：B1 咖啡館", text(list, 0, R.id.tv_more_coupon_counter_name));
        // The expiry date is checked against the current year, so the coupon is expected to run
        // until the end of this year.
        assertEquals("使用期限：" + Calendar.getInstance().get(Calendar.YEAR) + "/12/31", text(list, 0, R.id.tv_more_coupon_use_date));
        // The second coupon has no counter, and its counter line must be empty instead of showing
        // the label alone.
        assertEquals("", text(list, 1, R.id.tv_more_coupon_counter_name));
        main.findViewById(R.id.bt_birthday_event).performClick();
        idleFor(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_fragment_contain) instanceof BirthdayEventFragent);
    }

    @Test
    public void childCardsListedWithoutTheMainCard() throws Exception {
        ListView list = open(R.id.ll_child_card_info);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("8860000000000029", text(list, 0, R.id.tv_card_nbr));
        assertEquals("2015/06/10", text(list, 0, R.id.tv_birthday));
        assertEquals("8860000000000037", text(list, 1, R.id.tv_card_nbr));
    }

    @Test
    public void campaignsListedWithEndedOnesMarked() throws Exception {
        ListView list = open(R.id.ll_button_region_3_phase_1_2);
        assertEquals(2, list.getAdapter().getCount());
        View ended = list.getAdapter().getView(0, null, list);
        assertEquals("春節幸運號碼抽獎", ((TextView) ended.findViewById(R.id.tv_title)).getText().toString());
        // The first campaign has ended, so its description view must be visible and show the ended
        // notice.
        assertEquals(View.VISIBLE, ended.findViewById(R.id.tv_desc).getVisibility());
        assertEquals("活動已結束", ((TextView) ended.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_desc).getVisibility());
    }

    @Test
    public void campaignWithoutPeriodShowsNoEndNotice() {
        // Only the title (T556803) is set and no period is given, so the adapter has nothing to
        // compare the current time against and must hide the notice.
        CampaignItem item = new CampaignItem();
        item.setT556803("週年慶抽獎");
        ListView list = new ListView(main);
        View row = new CampaignListAdapter(main, new ArrayList<>(Collections.singletonList(item))).getView(0, null, list);
        assertEquals("週年慶抽獎", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_desc).getVisibility());
    }
}
