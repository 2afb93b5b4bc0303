/*
 * Opens the detail page for a tapped coupon row. The row's DiscountCouponItem is taken from the
 * list given to the constructor, and seven of its string fields plus the whole item are packed
 * into a Bundle. A new DiscountCouponItemFragment receives those arguments and replaces the
 * content of frame_fragment_contain through the shared GlobalData.fm manager. The transaction goes
 * on the back stack, so Back returns to the list.
 */
package com.telnovan.ListenerUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.InfoItem.DiscountCouponItem;
import com.telnovan.PageFragmentDiscountCoupon.DiscountCouponItemFragment;
import com.telnovan.R;

import java.util.ArrayList;

public class DiscountCouponOnItemClickListener implements AdapterView.OnItemClickListener{

    /**
     * Kept by reference and indexed directly by the position from onItemClick, so it must match
     * the adapter's rows in order and size, or get throws IndexOutOfBoundsException.
     */
    private ArrayList<DiscountCouponItem> data;

    /**
     * 處理折價券頁面
     * @param data :Top data
     */
    public DiscountCouponOnItemClickListener(ArrayList<DiscountCouponItem> data){
        this.data = data;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

        String urlImageBig      = data.get(position).getT554909();
        String date             = data.get(position).getT554902();
        String description      = data.get(position).getT554908();
        String canGiveToFriend  = data.get(position).getT554938();
        String IDNumber         = data.get(position).getT554901();
        String redeemOption     = data.get(position).getT554950();
        String CouponType       = data.get(position).getT554907();

        DiscountCouponItem discountCouponItem = data.get(position);
        Bundle bundle = new Bundle();

        bundle.putString("urlImageBig", urlImageBig);
        bundle.putString("date", date);
        bundle.putString("description", description);
        bundle.putString("canGiveToFriend", canGiveToFriend);
        bundle.putString("IDNumber", IDNumber);
        bundle.putString("redeemOption", redeemOption);
        bundle.putString("CouponType", CouponType);
        // The whole item goes in as well, under map, so the arguments carry both the single
        // strings and the full item; this needs DiscountCouponItem to be Serializable.
        bundle.putSerializable("map", discountCouponItem);

        FragmentTransaction transaction = GlobalData.fm.beginTransaction();
        DiscountCouponItemFragment discountCouponItemFragment = new DiscountCouponItemFragment();
        discountCouponItemFragment.setArguments(bundle);
        transaction.replace(R.id.frame_fragment_contain, discountCouponItemFragment);
        // The back-stack entry is named after the fragment class, so a later popBackStack with
        // that name can return to or past this entry.
        transaction.addToBackStack(DiscountCouponItemFragment.class.getName());
        transaction.commit();
    }

}
