/*
 * Lists the coupons that can be redeemed for points and opens a coupon's detail page on tap.
 * onViewCreated starts the request with the stored card number and login password. A non-null
 * answer goes to showCoupons, which sets the adapter, the empty view and the click listener
 * together. A null answer sets none of these, so the list keeps no adapter and tv_empty is never
 * linked to it.
 */
package com.telnovan.PageFragmentDiscountCoupon;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.InfoItem.MoreCouponItem;
import com.telnovan.ListenerUtils.MoreCouponOnItemClickListener;
import com.telnovan.PostAsync.GetCouponIntervalAsync;
import com.telnovan.R;

import java.util.ArrayList;

/**
 * Redeem page for more coupons: the coupons to be had for points (GetCouponIntervalAsync); a
 * tapped coupon opens MoreCouponItemFragment.
 */
public class DiscountCouponMoreFragment extends BaseFragment {

    private Context mContext;
    private ListView lv_coupon;
    private View tv_empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        lv_coupon = view.findViewById(R.id.lv_coupon_list);
        tv_empty = view.findViewById(R.id.tv_coupon_list_empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        ViewControl.setPageName_id(mContext, R.string.label_redeem_coupon);

        new GetCouponIntervalAsync(mContext,
                SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber),
                SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw)) {
            @Override
            protected void onPostExecute(ArrayList couponList) {
                // The answer arrives as a raw ArrayList and is treated as a list of
                // MoreCouponItem. Null is skipped because showCoupons would hand it straight to
                // the adapter.
                if (couponList != null) {
                    showCoupons((ArrayList<MoreCouponItem>) couponList);
                }
            }
        }.execute();
    }

    private void showCoupons(ArrayList<MoreCouponItem> couponList) {
        lv_coupon.setAdapter(new ArrayAdapter<MoreCouponItem>(mContext, android.R.layout.simple_list_item_2,
                android.R.id.text1, couponList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the two-line row. Both lines are then
                // overwritten: the first with the coupon and point titles through
                // format_more_coupon_title, the second with the formatted expiry date.
                View row = super.getView(position, convertView, parent);
                MoreCouponItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(mContext.getString(
                        R.string.format_more_coupon_title, item.getCouponTitle(), item.getPointTitle()));
                ((TextView) row.findViewById(android.R.id.text2)).setText(mContext.getString(
                        R.string.format_coupon_date, StringParser.getDateFormat(item.getExpDate())));
                return row;
            }
        });
        lv_coupon.setEmptyView(tv_empty);
        // Set last, after the adapter and the empty view. Each answer replaces the adapter and the
        // listener together.
        lv_coupon.setOnItemClickListener(new MoreCouponOnItemClickListener());
    }
}
