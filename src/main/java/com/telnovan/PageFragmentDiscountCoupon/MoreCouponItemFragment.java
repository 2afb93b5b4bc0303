package com.telnovan.PageFragmentDiscountCoupon;

import com.telnovan.BaseView.BaseFragment;

/**
 * Detail page of a coupon given as "moreCouponItem".
 */
public class MoreCouponItemFragment extends BaseFragment {
}
