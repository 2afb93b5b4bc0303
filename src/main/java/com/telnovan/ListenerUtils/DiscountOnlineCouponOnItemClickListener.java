/*
 * Opens the online-coupon detail page for a tapped row. The DiscountCouponItem at that position in
 * the constructor's list supplies five string fields and is also stored whole in a Bundle. A new
 * DiscountOnlineCouponItemFragment receives the Bundle and replaces frame_fragment_contain through
 * GlobalData.fm, with a back-stack entry so Back returns to the list.
 */
package com.telnovan.ListenerUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.InfoItem.DiscountCouponItem;
import com.telnovan.PageFragmentDiscountCoupon.DiscountOnlineCouponItemFragment;
import com.telnovan.R;

import java.util.ArrayList;

public class DiscountOnlineCouponOnItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Kept by reference and indexed by the click position, so it has to stay in step with the
     * adapter's rows, or get throws IndexOutOfBoundsException.
     */
    private ArrayList<DiscountCouponItem> data;

    /**
     * 處理網路折價券頁面
     * @param data :Top data
     */
    public DiscountOnlineCouponOnItemClickListener(ArrayList<DiscountCouponItem> data) {
        this.data = data;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

        String urlImageBig      = data.get(position).getT554909();
        String date             = data.get(position).getT554902();
        String description      = data.get(position).getT554908();
        String canGiveToFriend  = data.get(position).getT554938();
        String IDNumber         = data.get(position).getT554901();

        DiscountCouponItem discountCouponItem = data.get(position);
        Bundle bundle = new Bundle();

        bundle.putString("urlImageBig", urlImageBig);
        bundle.putString("date", date);
        bundle.putString("description", description);
        bundle.putString("canGiveToFriend", canGiveToFriend);
        bundle.putString("IDNumber", IDNumber);
        // The full item is added under map next to the single strings, which requires
        // DiscountCouponItem to be Serializable.
        bundle.putSerializable("map", discountCouponItem);

        FragmentTransaction transaction = GlobalData.fm.beginTransaction();

        DiscountOnlineCouponItemFragment discountOnlineCouponItemFragment = new DiscountOnlineCouponItemFragment();
        discountOnlineCouponItemFragment.setArguments(bundle);

        transaction.replace(R.id.frame_fragment_contain, discountOnlineCouponItemFragment);
        // The entry name is the fragment's class name, so a popBackStack call with that name can
        // find this entry.
        transaction.addToBackStack(DiscountOnlineCouponItemFragment.class.getName());
        transaction.commit();
    }

}
