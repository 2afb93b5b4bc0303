package com.telnovan.PageFragmentDiscountCoupon;

import com.telnovan.BaseView.BaseFragment;

/**
 * Detail page of a discount coupon.
 */
public class DiscountCouponItemFragment extends BaseFragment {
}
