package com.telnovan.PageFragmentDiscountCoupon;

/**
 * Detail page of an online discount coupon: as the discount coupon page; its arguments carry no
 * redeem option or coupon type.
 */
public class DiscountOnlineCouponItemFragment extends DiscountCouponItemFragment {
}
