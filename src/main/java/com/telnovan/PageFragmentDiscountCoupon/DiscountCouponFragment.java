/*
 * Lists the member's discount coupons of the type named by the "CouponType" argument and sends
 * each tap to one of two detail listeners. onViewCreated starts the request with the stored card
 * number and login password. Its callback hands the list to showCoupons, which builds the adapter,
 * the empty view and the click routing from that one list. Because the adapter and both listeners
 * share couponList, a row position names the same coupon to all three.
 */
package com.telnovan.PageFragmentDiscountCoupon;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.InfoItem.DiscountCouponItem;
import com.telnovan.ListenerUtils.DiscountCouponOnItemClickListener;
import com.telnovan.ListenerUtils.DiscountOnlineCouponOnItemClickListener;
import com.telnovan.PostAsync.DiscountCouponInquiryAsync;
import com.telnovan.R;

import java.util.ArrayList;

/**
 * Discount coupon list page; opened with "CouponType" = "N". Lists the member's coupons of that
 * type; a tapped coupon opens its detail page, the online one for online coupons (T554950 "O").
 */
public class DiscountCouponFragment extends BaseFragment {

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
        ViewControl.setPageName_id(mContext, R.string.label_discount_coupon);

        new DiscountCouponInquiryAsync(mContext,
                SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber),
                SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw),
                getArguments().getString("CouponType")) {
            @Override
            protected void onPostExecute(ArrayList<DiscountCouponItem> couponList) {
                showCoupons(couponList);
            }
        }.execute();
    }

    private void showCoupons(final ArrayList<DiscountCouponItem> couponList) {
        lv_coupon.setAdapter(new ArrayAdapter<DiscountCouponItem>(mContext, android.R.layout.simple_list_item_2,
                android.R.id.text1, couponList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the two-line platform row and writes the item's
                // string form into text1. Both text views are then overwritten, so that string
                // form never shows.
                View row = super.getView(position, convertView, parent);
                DiscountCouponItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getT554908());
                ((TextView) row.findViewById(android.R.id.text2)).setText(mContext.getString(
                        R.string.format_coupon_date, StringParser.getDateFormat(item.getT554902())));
                return row;
            }
        });
        // Set after the adapter, so an empty couponList shows tv_empty.
        lv_coupon.setEmptyView(tv_empty);

        // Both listeners are created once per list, not once per tap, and each holds the same
        // couponList as the adapter.
        final DiscountCouponOnItemClickListener counterListener = new DiscountCouponOnItemClickListener(couponList);
        final DiscountOnlineCouponOnItemClickListener onlineListener = new DiscountOnlineCouponOnItemClickListener(couponList);
        lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The constant comes first, so a coupon with no T554950 value goes to the counter
                // listener instead of failing. Only an exact "O" picks the online listener.
                if ("O".equals(couponList.get(position).getT554950())) {
                    onlineListener.onItemClick(parent, view, position, id);
                } else {
                    counterListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }
}
