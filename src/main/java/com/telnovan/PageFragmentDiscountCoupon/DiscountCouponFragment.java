package com.telnovan.PageFragmentDiscountCoupon;

import com.telnovan.BaseView.BaseFragment;

/**
 * Discount coupon list page; opened with "CouponType" = "N".
 */
public class DiscountCouponFragment extends BaseFragment {
}
