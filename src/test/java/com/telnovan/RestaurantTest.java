/*
 * Exercises the restaurant page of MainActivity under Robolectric against the local POS server.
 * openRestaurants runs before every test: it opens the page from the menu list and fills the
 * shared fields main and list, which every helper relies on. Each test taps a row's booking or
 * waiting button through openForm and fills in name and phone. It then either submits through
 * submitAndReadDialog, which waits for the reply dialog and returns its message, or clicks submit
 * itself and checks the toast and the application's broadcasts.
 */
package com.telnovan;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telnovan.Activity.MainActivity;
import com.telnovan.PageFragmentRestaurant.RestaurantFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Restaurants: the list, a booking, a waiting-list entry and a form without a phone. */
public class RestaurantTest extends AppTestBase {

    private MainActivity main;
    private ListView list;

    @Before
    public void openRestaurants() throws Exception {
        main = startMain();
        main.findViewById(R.id.bt_menu).performClick();
        idleFor(1000);
        ((ListView) main.findViewById(R.id.lv_rbm)).performItemClick(null, 3, 3);
        idleFor(1000);
        assertTrue(page() instanceof RestaurantFragment);
        list = main.findViewById(R.id.lv_restaurant);
        // Waiting for both expected rows means the restaurant list reply has arrived before any
        // test taps a row.
        waitUntil(() -> list.getAdapter().getCount() == 2);
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_fragment_contain);
    }

    /** Taps the booking or waiting button of a row and fills the form. */
    private void openForm(int row, int button, String name, String phone) throws Exception {
        // getView with no view to reuse builds a fresh row bound to this row's data, and its
        // button opens the shared form, which must be visible before its fields are filled.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        waitUntil(() -> main.findViewById(R.id.ll_restaurant_form).getVisibility() == View.VISIBLE);
        ((EditText) main.findViewById(R.id.et_restaurant_name)).setText(name);
        ((EditText) main.findViewById(R.id.et_restaurant_phone)).setText(phone);
    }

    private String submitAndReadDialog() throws Exception {
        main.findViewById(R.id.bt_restaurant_submit).performClick();
        // The dialog appears only after the server answers, so until then getLatestDialog may be
        // null or an earlier dialog that is no longer showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String rowText(int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void bookingIsAccepted() throws Exception {
        assertEquals("小籠包餐廳", rowText(0, R.id.tv_title));
        openForm(0, R.id.ll_booking, "王小明", "0912345678");
        assertEquals("小籠包餐廳 訂位", ((TextView) main.findViewById(R.id.tv_restaurant_form_title)).getText().toString());
        GridView times = main.findViewById(R.id.gv_restaurant_eat_time);
        assertEquals(4, times.getAdapter().getCount());
        // Picks the second of the four offered time slots (position and id both 1) before the menu
        // list is checked.
        times.performItemClick(null, 1, 1);
        assertEquals(2, ((ListView) main.findViewById(R.id.lv_restaurant_menu)).getAdapter().getCount());
        assertEquals("訂位成功", submitAndReadDialog());
        assertEquals(View.GONE, main.findViewById(R.id.ll_restaurant_form).getVisibility());
    }

    @Test
    public void waitingEntryJoinsTheQueue() throws Exception {
        openForm(1, R.id.ll_reservation, "王小明", "0912345678");
        assertEquals(View.GONE, main.findViewById(R.id.ll_restaurant_eat_time).getVisibility());
        assertEquals("候位成功", submitAndReadDialog());
        // The row is polled because the count arrives with a later list reply; the server reports
        // minutes as queued groups times the restaurant's minutes per group, so the expected 10 is
        // 1 × that value.
        waitUntil(() -> rowText(1, R.id.tv_wait_people).equals("1組候位中"));
        assertEquals("10分鐘", rowText(1, R.id.tv_wait_min));
        // the same member again: the server's message is shown
        ShadowDialog.getLatestDialog().dismiss();
        openForm(1, R.id.ll_reservation, "王小明", "0912345678");
        // This is the text the server refuses with when the card already has a waiting entry at
        // this restaurant.
        assertEquals("您已在候位中", submitAndReadDialog());
    }

    @Test
    public void emptyPhoneSendsNothing() throws Exception {
        openForm(0, R.id.ll_booking, "王小明", "");
        main.findViewById(R.id.bt_restaurant_submit).performClick();
        // A missing phone is caught on the device, so there is no reply to wait for; half a second
        // of idle lets the toast post.
        idleFor(500);
        assertEquals("請輸入姓名及手機號碼", ShadowToast.getTextOfLatestToast());
        // None of the broadcasts the application sent may carry the booking-and-waiting result
        // action.
        for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            assertFalse("RESTAURANT_BOOKING_AND_WAITING_RESULT".equals(sent.getAction()));
        }
    }
}
