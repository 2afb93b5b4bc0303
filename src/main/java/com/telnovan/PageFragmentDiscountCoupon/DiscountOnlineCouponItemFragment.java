package com.telnovan.PageFragmentDiscountCoupon;

import com.telnovan.BaseView.BaseFragment;

/**
 * Detail page of an online discount coupon.
 */
public class DiscountOnlineCouponItemFragment extends BaseFragment {
}
