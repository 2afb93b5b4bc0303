/*
 * Fills the shared coupon layout from the argument bundle alone, with no request to the server.
 * The image loads through Glide, tied to this fragment, and three info lines are joined into one
 * text view.
 */
package com.telnovan.PageFragmentDiscountCoupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.R;

/**
 * Detail page of a discount coupon: image, description, use-by date, coupon number, whether it
 * can be given, and how it is redeemed, as the arguments carry them.
 */
public class DiscountCouponItemFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // only the online listener leaves out the redeem option
        String redeemOption = bundle.getString("redeemOption", "O");

        // Glide.with(this) ties the image load to this fragment's lifecycle, so the load is
        // dropped when the fragment goes away.
        Glide.with(this).load(bundle.getString("urlImageBig")).into((ImageView) view.findViewById(R.id.iv_coupon_img));
        ((TextView) view.findViewById(R.id.tv_coupon_title)).setText(bundle.getString("description"));
        ((TextView) view.findViewById(R.id.tv_coupon_date)).setText(
                getString(R.string.format_coupon_date, StringParser.getDateFormat(bundle.getString("date"))));
        // Three lines are joined by newlines: the coupon number, then the give text, then the
        // redeem text. Only an exact "Y" yields text_can_give; anything else, null included,
        // yields text_cannot_give. The redeem line is online for "O" and at the counter for
        // anything else. Example: canGiveToFriend "N" with redeemOption "C" gives the cannot-give
        // and counter lines.
        String info = getString(R.string.format_coupon_id, bundle.getString("IDNumber")) + "\n"
                + getString("Y".equals(bundle.getString("canGiveToFriend")) ? R.string.text_can_give : R.string.text_cannot_give) + "\n"
                + getString(redeemOption.equals("O") ? R.string.text_redeem_online : R.string.text_redeem_at_counter);
        ((TextView) view.findViewById(R.id.tv_coupon_info)).setText(info);
    }
}
