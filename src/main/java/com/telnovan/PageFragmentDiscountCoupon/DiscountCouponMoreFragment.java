package com.telnovan.PageFragmentDiscountCoupon;

import com.telnovan.BaseView.BaseFragment;

/**
 * Redeem page for more coupons.
 */
public class DiscountCouponMoreFragment extends BaseFragment {
}
