/*
 * Shows one point-redeemable coupon from the "moreCouponItem" argument and lets the member redeem
 * it. onViewCreated fills the shared coupon layout from the item, then shows the redeem button. A
 * tap on that button sends the exchange request with the stored card number and login password.
 * This class handles only a response code of "00", by showing a success dialog.
 */
package com.telnovan.PageFragmentDiscountCoupon;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.InfoItem.MoreCouponItem;
import com.telnovan.PostAsync.SendExchangeGiftRequestAsync;
import com.telnovan.R;

/**
 * Detail page of a coupon given as "moreCouponItem"; its redeem button exchanges points for it
 * (SendExchangeGiftRequestAsync with the coupon's title as T5549{T554913}). A refusal shows the
 * server's message through the failure broadcast.
 */
public class MoreCouponItemFragment extends BaseFragment {

    /**
     * Set in onViewCreated and used later by the click handler, the request and the dialog.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        // Final so the click handler can read the coupon title when the button is tapped.
        final MoreCouponItem item = (MoreCouponItem) getArguments().getSerializable("moreCouponItem");

        Glide.with(this).load(item.getImgUrl()).into((ImageView) view.findViewById(R.id.iv_coupon_img));
        ((TextView) view.findViewById(R.id.tv_coupon_title)).setText(item.getCouponTitle());
        ((TextView) view.findViewById(R.id.tv_coupon_date)).setText(
                getString(R.string.format_coupon_date, StringParser.getDateFormat(item.getExpDate())));
        ((TextView) view.findViewById(R.id.tv_coupon_info)).setText(
                getString(R.string.format_more_coupon_info, item.getPointTitle(), item.getCounter()));

        // The button belongs to the layout shared with DiscountCouponItemFragment, which never
        // touches it. Only this page makes it visible and gives it a handler.
        View bt_redeem = view.findViewById(R.id.bt_coupon_redeem);
        bt_redeem.setVisibility(View.VISIBLE);
        bt_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payload comes from nested xmlTag calls: the coupon title is wrapped in the
                // 554913 tag, and that result in the 5549 tag. Each tap sends a new request.
                new SendExchangeGiftRequestAsync(mContext,
                        SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber),
                        SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw),
                        ConnectData.xmlTag("5549", ConnectData.xmlTag("554913", item.getCouponTitle()))) {
                    @Override
                    protected void onPostExecute(String responseCode) {
                        // The constant comes first, so a null code simply falls through. Any code
                        // other than "00" shows nothing from this method.
                        if ("00".equals(responseCode)) {
                            // The dialog is built on mContext captured at view creation. Its null
                            // positive listener just closes it.
                            new AlertDialog.Builder(mContext).setMessage(R.string.text_redeem_success)
                                    .setPositiveButton(R.string.text_sure, null).show();
                        }
                    }
                }.execute();
            }
        });
    }
}
