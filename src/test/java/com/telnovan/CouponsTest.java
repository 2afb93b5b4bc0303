/*
 * Walks the coupon screens of a logged-in MainActivity in Robolectric against the PosServiceStub
 * server. It covers cash coupons grouped by type with their detail and history, giving part of a
 * wallet to a friend, discount coupons, and redeeming points coupons. Each test starts from
 * startMain, moves by clicking tab and menu ids, and reads the fragment now in the container.
 * Lists are read once their adapter is set, rows are built straight from the adapter, and
 * server-side results are checked by running the inquiry and balance tasks directly, apart from
 * the UI.
 */
package com.telnovan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.telnovan.Activity.MainActivity;
import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.PageFragmentCashCoupon.CashCouponFragment;
import com.telnovan.PageFragmentCashCoupon.CashCouponItemFragment;
import com.telnovan.PageFragmentCashCoupon.CashCouponItemToFriendChooseFragment;
import com.telnovan.PageFragmentCashCoupon.CashCouponItemToFriendFragment;
import com.telnovan.PageFragmentCashCoupon.RedeemUsageHistoryFragment;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponFragment;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponItemFragment;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponMoreFragment;
import com.telnovan.PageFragmentDiscountCoupon.DiscountOnlineCouponItemFragment;
import com.telnovan.PageFragmentDiscountCoupon.MoreCouponItemFragment;
import com.telnovan.PostAsync.CashCouponInquiryAsync;
import com.telnovan.PostAsync.CheckBalanceAmountAsync;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cash coupons and giving them, discount coupons, points coupons and redeeming, against the stand-in server. */
public class CouponsTest extends AppTestBase {

    /** The data file's coupons and wallets run to the end of next year ({Y+1}1231). */
    private static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    /**
     * Set fresh before each test by logInAndStart.
     */
    private MainActivity main;

    @Before
    public void logInAndStart() throws Exception {
        main = startMain();
    }

    private Fragment page() {
        return page(main);
    }

    private Fragment tap(int id) {
        main.findViewById(id).performClick();
        // One second of looper time passes the tab bar's click guard and lets the fragment
        // transaction run, so the returned page is the new one.
        idleFor(1000);
        return page();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page's list once its rows have come from the server. */
    private AdapterView<?> list(int id) throws Exception {
        // Waits for both the view and its adapter, since the rows arrive from the server after the
        // page opens.
        waitUntil(() -> main.findViewById(id) != null && ((AdapterView<?>) main.findViewById(id)).getAdapter() != null);
        return main.findViewById(id);
    }

    private View row(AdapterView<?> list, int i) {
        // A null convertView makes the adapter build a fresh row, so rows that are off screen can
        // be read too.
        return ((ListAdapter) list.getAdapter()).getView(i, null, list);
    }

    private void back() {
        // popBackStack is asynchronous; the idle lets it finish.
        main.getSupportFragmentManager().popBackStack();
        idleFor(1000);
    }

    private ExpandableListView cashCoupons() throws Exception {
        tap(R.id.lo_phase_3);
        assertTrue(tap(R.id.ll_evoucher) instanceof CashCouponFragment);
        return (ExpandableListView) list(R.id.elv_cash_coupon);
    }

    private String groupText(ExpandableListView list, int group, int id) {
        // Builds the group row as expanded in order to read its text.
        return text(list.getExpandableListAdapter().getGroupView(group, true, null, list), id);
    }

    private Fragment openFirstWallet() throws Exception {
        // Flat position 1 is the row after the first group's header; the tests expect it to open
        // the 500 wallet of the first group.
        cashCoupons().performItemClick(null, 1, 0);
        idleFor(1000);
        return page();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String remoteBalance(String card, String pw) throws Exception {
        // Runs the inquiry on its own and blocks, so the balance is the server's and not the
        // screen's; it reads the first wallet only.
        return new CashCouponInquiryAsync(context, card, pw, "L", null).execute().get().get(0).getBalance();
    }

    /** Opens the give page of the first wallet, names the friend and amount and confirms the friend. */
    private void give(String amount) throws Exception {
        assertTrue(openFirstWallet() instanceof CashCouponItemFragment);
        assertTrue(tap(R.id.tv_give_to_friend) instanceof CashCouponItemToFriendFragment);
        ((EditText) main.findViewById(R.id.et_friend_phone)).setText("0955666777");
        ((EditText) main.findViewById(R.id.et_transfer_amt)).setText(amount);
        // The choose page must then list exactly one friend for the phone typed.
        main.findViewById(R.id.bt_to_friend_next).performClick();
        waitUntil(() -> page() instanceof CashCouponItemToFriendChooseFragment);
        AdapterView<?> friends = list(R.id.lv_friendList);
        assertEquals(1, friends.getCount());
        assertEquals("林雅婷", ((TextView) ((ViewGroup) row(friends, 0)).getChildAt(0)).getText().toString());
        friends.performItemClick(null, 0, 0);
        idleFor(0);
        // The confirm dialog's second message ends with the amount exactly as typed, with no 00
        // appended.
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.tv_alertdialog_customview_havetitle_msg2)
                .endsWith("轉贈金額：" + amount));
        dialog().findViewById(R.id.tv_alertdialog_customview_havetitle_pos_btn).performClick();
        // the request runs off the UI thread, under a loading dialog
        Dialog loading = dialog();
        // The loading dialog must be showing right after confirming. Its closing means the reply
        // has arrived, and the idle after it lets the result dialog and any page change follow.
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        waitUntil(() -> !loading.isShowing());
        idleFor(1000);
    }

    @Test
    public void cashCouponsGroupedByTypeWithTotalsAndDetail() throws Exception {
        ExpandableListView wallets = cashCoupons();
        // The wallets fall into two types, and each type becomes one group with its summed
        // balance.
        assertEquals(2, wallets.getExpandableListAdapter().getGroupCount());
        assertEquals("現金抵用券", groupText(wallets, 0, R.id.tv_cash_coupon_title));
        assertEquals("500元", groupText(wallets, 0, R.id.tv_cash_coupon_total_amount));
        assertEquals(NEXT_YEAR + "年12月31日之前使用完畢", groupText(wallets, 0, R.id.tv_cash_coupon_date));
        assertEquals("生日禮金", groupText(wallets, 1, R.id.tv_cash_coupon_title));
        assertEquals("200元", groupText(wallets, 1, R.id.tv_cash_coupon_total_amount));

        wallets.performItemClick(null, 1, 0);
        idleFor(1000);
        View detail = page().getView();
        assertEquals("現金抵用券", text(detail, R.id.tv_cash_coupon_item_page_title));
        // The detail date range starts on the first of last month, computed here so that the year
        // is right in January too.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        assertEquals(String.format("使用期限：%tY/%<tm/01~%d/12/31", lastMonth, NEXT_YEAR), text(detail, R.id.tv_cash_coupon_item_page_date));
        assertEquals("餘額：500元", text(detail, R.id.tv_cash_coupon_item_page_amt));
        assertEquals("全館專櫃適用", text(detail, R.id.tv_cash_coupon_item_page_content));
        // Give-to-friend shows on a wallet's own detail page.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_give_to_friend).getVisibility());
    }

    @Test
    public void historyListsTheWalletsRecords() throws Exception {
        openFirstWallet();
        assertTrue(tap(R.id.tv_usage) instanceof RedeemUsageHistoryFragment);
        AdapterView<?> records = list(R.id.lv_coupon_list);
        // The history lists a single record of 500.
        assertEquals(1, records.getCount());
        assertEquals("500元", text(row(records, 0), R.id.tv_amt));
        records.performItemClick(null, 0, 0);
        idleFor(1000);
        View record = page().getView();
        assertEquals("1F 化妝品", text(record, R.id.tv_cash_coupon_item_page_content));
        // The record page reuses the detail layout but hides give-to-friend while keeping its
        // space.
        assertEquals(View.INVISIBLE, record.findViewById(R.id.tv_give_to_friend).getVisibility());
    }

    @Test
    public void givingPartOfABalanceMovesItToTheFriend() throws Exception {
        // 200 of the 500 is given. After the success dialog the app returns to the cash coupon
        // list with the group total at 300, and the friend's card reads 300 on the server.
        give("200");
        assertEquals("已成功贈送電子抵用券！", message(dialog()));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertTrue(page() instanceof CashCouponFragment);
        ExpandableListView wallets = (ExpandableListView) list(R.id.elv_cash_coupon);
        assertEquals("300元", groupText(wallets, 0, R.id.tv_cash_coupon_total_amount));
        assertEquals("300", remoteBalance("8860000000000060", "Friend001"));
    }

    @Test
    public void givingMoreThanTheBalanceFails() throws Exception {
        // 900 is more than the 500 balance, so the server refuses with code 51. The page stays on
        // the wallet, and neither the screen balance nor the server balance changes.
        give("900");
        assertEquals("轉贈金額超過餘額(51)", message(dialog()));
        assertTrue(page() instanceof CashCouponItemFragment);
        assertEquals("餘額：500元", text(page().getView(), R.id.tv_cash_coupon_item_page_amt));
        assertEquals("500", remoteBalance("8860000000000011", "Abc12345"));
    }

    @Test
    public void discountCouponsListAndDetail() throws Exception {
        tap(R.id.lo_phase_3);
        assertTrue(tap(R.id.ll_discount_coupon) instanceof DiscountCouponFragment);
        AdapterView<?> coupons = list(R.id.lv_coupon_list);
        // Three discount coupons; row 0 is a counter coupon and opens DiscountCouponItemFragment.
        assertEquals(3, coupons.getCount());
        assertEquals("百元折價券，全館消費滿千可折抵", text(row(coupons, 0), android.R.id.text1));
        assertEquals("使用期限：" + NEXT_YEAR + "/12/31", text(row(coupons, 0), android.R.id.text2));
        coupons.performItemClick(null, 0, 0);
        idleFor(1000);
        assertEquals(DiscountCouponItemFragment.class, page().getClass());
        assertEquals("百元折價券，全館消費滿千可折抵", text(page().getView(), R.id.tv_coupon_title));
        assertEquals("使用期限：" + NEXT_YEAR + "/12/31", text(page().getView(), R.id.tv_coupon_date));
        // The info text puts the coupon number, transferability and redemption method on separate
        // lines.
        assertEquals("優惠券編號：C002\n可轉贈\n兌換方式：至專櫃兌換", text(page().getView(), R.id.tv_coupon_info));

        back();
        // Row 2 is an online coupon and opens a different page class.
        list(R.id.lv_coupon_list).performItemClick(null, 2, 2);
        idleFor(1000);
        assertEquals(DiscountOnlineCouponItemFragment.class, page().getClass());
        assertEquals("優惠券編號：W001\n不可轉贈\n兌換方式：線上商城使用", text(page().getView(), R.id.tv_coupon_info));
    }

    private int points() throws Exception {
        // Runs the balance check directly and blocks; the points come from the static
        // GlobalData.checkPoint that it fills.
        new CheckBalanceAmountAsync(context, "8860000000000011", "Abc12345", true, "").execute().get();
        return GlobalData.checkPoint;
    }

    /** Opens the points coupons from member functions and redeems row i. */
    private void redeem(int i, String title) throws Exception {
        tap(R.id.bt_tabbar_1);
        assertTrue(tap(R.id.lo_button_region_1_phase_2) instanceof DiscountCouponMoreFragment);
        AdapterView<?> coupons = list(R.id.lv_coupon_list);
        assertEquals(3, coupons.getCount());
        assertEquals(title, text(row(coupons, i), android.R.id.text1));
        coupons.performItemClick(null, i, i);
        idleFor(1000);
        assertTrue(page() instanceof MoreCouponItemFragment);
        // The current dialog is noted before redeeming, so the wait can tell the answer's dialog
        // from it.
        Dialog shown = dialog();
        main.findViewById(R.id.bt_coupon_redeem).performClick();
        waitUntil(() -> dialog() != shown && dialog().isShowing());
    }

    @Test
    public void redeemingWithEnoughPointsLowersThem() throws Exception {
        int before = points();
        // Row 1 costs 500 points and the account has enough, so the server's count drops by
        // exactly 500.
        redeem(1, "百元折價券（500點）");
        assertEquals(main.getString(R.string.text_redeem_success), message(dialog()));
        assertEquals(before - 500, points());
    }

    @Test
    public void redeemingWithTooFewPointsShowsTheServersMessage() throws Exception {
        int before = points();
        // Row 2 costs 5000 points, more than the account holds. The server's message with code 51
        // is shown, and the points stay as they were.
        redeem(2, "飯店住宿券（5000點）");
        assertEquals("點數不足，無法兌換(51)", message(dialog()));
        assertEquals(before, points());
    }
}
