package com.telnovan.PageFragmentDiscountCoupon;

import com.telnovan.BaseView.BaseFragment;

/**
 * Discount coupon home page, looked up by the tag "DiscountCouponHomeFragment".
 */
public class DiscountCouponHomeFragment extends BaseFragment {
}
