/*
 * Guards MainActivity against regressions in recreation, push intents, the gift box and coupon
 * back stack, the event page and screen brightness. The setup starts a logged-in MainActivity and
 * keeps its controller so that tests can recreate it or hand it a new intent. After a recreate,
 * main must be read again from the controller. tap clicks a view and idles a second so that the
 * fragment transaction it starts has run before page() is checked.
 */
package com.telnovan;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.telnovan.Activity.MainActivity;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponFragment;
import com.telnovan.PageFragmentGiftBox.GiftBoxFragment;
import com.telnovan.PageFragmentNews.NewsFragment;
import com.telnovan.TabFragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Slips mended in MainActivity and the pages it hosts. */
public class SlipsTest extends AppTestBase {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void logInAndStart() throws Exception {
        main = startMain();
        controller = mainController;
    }

    private Fragment page() {
        return page(main);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idleFor(1000);
    }

    @Test
    public void recreatedWithNewsShownStaysOpen() {
        tap(R.id.bt_tabbar_5);
        assertTrue(page() instanceof NewsFragment);
        controller.recreate();
        // recreate builds a new activity instance, so the old reference would still point at the
        // destroyed one.
        main = controller.get();
        idleFor(0);
        assertFalse(main.isFinishing());
        // No started activity shows that the recreated MainActivity kept its place rather than
        // handing off to another screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newIntentWithPushExtrasOpensNews() {
        // newIntent delivers the push extra to the running instance, which is expected to switch
        // to the news page without a new activity.
        controller.newIntent(new Intent().putExtra("GcmIntentExtras", "news"));
        idleFor(0);
        assertTrue(page() instanceof NewsFragment);
    }

    @Test
    public void backFromDiscountCouponsOpenedFromGiftBoxReturnsToThem() {
        tap(R.id.lo_phase_3);
        assertTrue(page() instanceof GiftBoxFragment);
        tap(R.id.ll_discount_coupon);
        assertTrue(page() instanceof DiscountCouponFragment);
        main.onBackPressed();
        idleFor(0);
        assertEquals(DiscountCouponFragment.class, page().getClass());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        idleFor(0);
        assertEquals(HomeFragment.class, page().getClass());
    }

    @Test
    public void eventPageWithEmptyUserInfoShowsItsNoEventText() throws Exception {
        tap(R.id.bt_tabbar_1);
        tap(R.id.ll_button_region_2_phase_4);
        ListView types = main.findViewById(R.id.lv_list);
        waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        // The ID number is changed only after the type list has loaded, so the user info fetched
        // on the tap is expected to come back empty, and the page must then show tv_event.
        SharePreferencesUtility.setMemberIdNumber(context, SharedFunctions.mMemberIdNumber, "Z000000000");
        types.performItemClick(null, 0, 0);
        waitUntil(() -> main.findViewById(R.id.tv_event) != null && main.findViewById(R.id.tv_event).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingBarcodePageRestoresBrightnessOnZeroToOneScale() {
        // 128 on the setting's 0 to 255 scale must come back as 128 / 255, about 0.502, on the
        // window's 0 to 1 scale.
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        tap(R.id.bt_member_card);
        // The barcode page sets the window to full brightness, 1.0.
        assertEquals(1.0f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        tap(R.id.bt_tabbar_3);
        assertEquals(128 / 255f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        // a setting that cannot be read leaves the window as it was
        Settings.System.putString(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, null);
        // The second visit still raises brightness to 1.0, and leaving must then keep the 128 /
        // 255 set before rather than anything taken from the unreadable setting.
        tap(R.id.bt_member_card);
        tap(R.id.bt_tabbar_3);
        assertEquals(128 / 255f, main.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
