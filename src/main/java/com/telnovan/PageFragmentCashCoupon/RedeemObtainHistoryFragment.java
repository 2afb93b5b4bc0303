/*
 * Lists the history records of one e-voucher and opens a record's detail page on tap. The request
 * starts in onViewCreated with the member's stored card number, login password, the mode field and
 * the "wallet" argument. Its callback builds the adapter, the empty view and the click handler
 * together, so no taps are handled until the answer arrives. The mode and pageName fields are the
 * only things RedeemUsageHistoryFragment changes.
 */
package com.telnovan.PageFragmentCashCoupon;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnovan.Adapter.CashCouponListViewAdapter;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.PostAsync.CashCouponInquiryAsync;
import com.telnovan.R;
import com.telnovan.custom_object.Wallet;

import java.util.ArrayList;

/**
 * Obtain history of the e-voucher given as "wallet": one row per record from the server; a tapped
 * record opens CashCouponItemFragment with "isFromHistory" = "1".
 */
public class RedeemObtainHistoryFragment extends BaseFragment {

    /** T0230 mode of the history asked for, and the page name. */
    protected String mode = "O";
    /**
     * Read only in onViewCreated, so a subclass must assign it before the view is created, as it
     * must mode. RedeemUsageHistoryFragment does this in its constructor.
     */
    protected int pageName = R.string.label_obtain_history;

    private Context mContext;
    private ListView lv_history;
    private View tv_empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        lv_history = view.findViewById(R.id.lv_coupon_list);
        tv_empty = view.findViewById(R.id.tv_coupon_list_empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        ViewControl.setPageName_id(mContext, pageName);

        new CashCouponInquiryAsync(mContext,
                SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber),
                SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw), mode,
                (Wallet) getArguments().getSerializable("wallet")) {
            @Override
            protected void onPostExecute(final ArrayList<Wallet> records) {
                lv_history.setAdapter(new CashCouponListViewAdapter(mContext, records));
                // tv_empty is tied to the list only after the answer arrives. From then on it
                // shows whenever the adapter holds no rows.
                lv_history.setEmptyView(tv_empty);
                lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        // The position indexes records, the same list the adapter was given, so
                        // the tapped row and the bundled wallet match. The string "1" marks the
                        // detail page as opened from history.
                        bundle.putSerializable("wallet", records.get(position));
                        bundle.putString("isFromHistory", "1");
                        changeFragment(new CashCouponItemFragment(), bundle);
                    }
                });
            }
        }.execute();
    }
}
