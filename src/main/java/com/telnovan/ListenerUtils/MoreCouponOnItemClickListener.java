/*
 * Opens the detail page for a tapped more-coupon row. It takes the item from the AdapterView's own
 * adapter rather than from a stored list, so it needs no constructor arguments. The item is passed
 * whole under moreCouponItem to a new MoreCouponItemFragment. That fragment replaces
 * frame_fragment_contain via GlobalData.fm, with a back-stack entry for Back.
 */
package com.telnovan.ListenerUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import com.telnovan.GlobalUtils.GlobalData;
import com.telnovan.InfoItem.MoreCouponItem;
import com.telnovan.PageFragmentDiscountCoupon.MoreCouponItemFragment;
import com.telnovan.R;

public class MoreCouponOnItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * 處理折價券頁面
     */
    public MoreCouponOnItemClickListener() {
        super();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The cast requires the adapter to return MoreCouponItem objects; any other type throws
        // ClassCastException here.
        MoreCouponItem moreCouponItem = (MoreCouponItem) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("moreCouponItem", moreCouponItem);
        FragmentTransaction transaction = GlobalData.fm.beginTransaction();

        MoreCouponItemFragment moreCouponItemFragment = new MoreCouponItemFragment();
        moreCouponItemFragment.setArguments(bundle);

        transaction.replace(R.id.frame_fragment_contain, moreCouponItemFragment);
        transaction.addToBackStack(MoreCouponItemFragment.class.getName());
        transaction.commit();
    }

}
