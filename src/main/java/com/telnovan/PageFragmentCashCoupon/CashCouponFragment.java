/*
 * Splits setup across three steps. onCreateView inflates the layout and keeps the list and empty
 * views. onViewCreated sets the title and starts CashCouponInquiryAsync with the stored card
 * number, the password and the argument "L". showWallets fills the list when the reply arrives.
 * Every group is expanded at once.
 */
package com.telnovan.PageFragmentCashCoupon;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.telnovan.Adapter.CashCouponExpandableAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.PostAsync.CashCouponInquiryAsync;
import com.telnovan.R;
import com.telnovan.custom_object.Wallet;

import java.util.ArrayList;

/**
 * E-voucher list page, opened from the gift box: the member's wallets from the server, grouped by
 * type; a tapped wallet opens CashCouponItemFragment with "wallet".
 */
public class CashCouponFragment extends BaseFragment {

    /**
     * Taken in onViewCreated and used later by showWallets; it is never refreshed, so it stays the
     * context from when the request began.
     */
    private Context mContext;
    private ExpandableListView elv_cash_coupon;
    private View tv_empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_coupon, container, false);
        elv_cash_coupon = view.findViewById(R.id.elv_cash_coupon);
        tv_empty = view.findViewById(R.id.tv_cash_coupon_empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken before the title and the request, both of which need it.
        mContext = getContext();
        ViewControl.setPageName_id(mContext, R.string.page_cash_coupon_item);

        new CashCouponInquiryAsync(mContext,
                SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber),
                SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw), "L", null) {
            @Override
            protected void onPostExecute(ArrayList<Wallet> walletList) {
                showWallets(walletList);
            }
        }.execute();
    }

    private void showWallets(ArrayList<Wallet> walletList) {
        final CashCouponExpandableAdapter adapter = new CashCouponExpandableAdapter(mContext, walletList);
        elv_cash_coupon.setAdapter(adapter);
        // The empty view replaces the list whenever the adapter reports no groups.
        elv_cash_coupon.setEmptyView(tv_empty);
        // The count comes from the adapter just built, so an empty wallet list expands nothing and
        // every group present shows its wallets without a tap.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elv_cash_coupon.expandGroup(i);
        }
        elv_cash_coupon.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Bundle bundle = new Bundle();
                // getChild returns Object, so the cast must match what the adapter stores.
                // putSerializable compiles here only because Wallet is Serializable, and the key
                // "wallet" is the name the detail page reads.
                bundle.putSerializable("wallet", (Wallet) adapter.getChild(groupPosition, childPosition));
                changeFragment(new CashCouponItemFragment(), bundle);
                // Returning true marks the click as handled, so the list does no default handling
                // for it.
                return true;
            }
        });
    }
}
