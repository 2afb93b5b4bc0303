/*
 * Holds one redeemable coupon as five display strings. It is Serializable so a list can pass it to
 * the detail page in a Bundle, and ChooseNotFreeDiscountCouponItem inherits all of it. Nothing is
 * derived or checked, and unset fields are null.
 */
package com.telnovan.InfoItem;

import java.io.Serializable;

/**
 * Coupon redeemable with points (a T5549 row of GetCouponIntervalAsync): use-by date, image,
 * title, points title, counter.
 */
public class MoreCouponItem implements Serializable {

    /**
     * The subclass deserializes through this class too, so changing this number also breaks
     * reading stored copies of ChooseNotFreeDiscountCouponItem.
     */
    private static final long serialVersionUID = 1L;

    private String expDate;
    private String imgUrl;
    private String couponTitle;
    private String pointTitle;
    private String counter;

    public String getExpDate() { return expDate; }
    public void setExpDate(String expDate) { this.expDate = expDate; }

    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }

    public String getCouponTitle() { return couponTitle; }
    public void setCouponTitle(String couponTitle) { this.couponTitle = couponTitle; }

    public String getPointTitle() { return pointTitle; }
    public void setPointTitle(String pointTitle) { this.pointTitle = pointTitle; }

    public String getCounter() { return counter; }
    public void setCounter(String counter) { this.counter = counter; }
}
