/*
 * Adds no fields or methods, so it serializes and displays exactly as a MoreCouponItem does; only
 * its class tells it apart.
 */
package com.telnovan.InfoItem;

/**
 * A not-free coupon (redeemed with points) chosen from GetCouponIntervalAsync's list; it is a
 * MoreCouponItem, so the more-coupons list and its detail page take it as one.
 */
public class ChooseNotFreeDiscountCouponItem extends MoreCouponItem {

    private static final long serialVersionUID = 1L;
}
