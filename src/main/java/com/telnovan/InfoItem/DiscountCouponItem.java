/*
 * Carries one discount coupon's seven fields as strings so a list page can hand the coupon to its
 * detail page. Implementing Serializable is what lets the object go into a Bundle through
 * putSerializable.
 */
package com.telnovan.InfoItem;

import java.io.Serializable;

/**
 * Discount coupon passed to its detail page (T5549 fields).
 */
public class DiscountCouponItem implements Serializable {

    /**
     * Changing this number makes copies serialized earlier fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No field has a default; a field never set is serialized and read back as null.
     */
    private String t554901;
    private String t554902;
    private String t554907;
    private String t554908;
    private String t554909;
    private String t554938;
    private String t554950;

    public String getT554901() { return t554901; }
    public void setT554901(String t554901) { this.t554901 = t554901; }

    public String getT554902() { return t554902; }
    public void setT554902(String t554902) { this.t554902 = t554902; }

    public String getT554907() { return t554907; }
    public void setT554907(String t554907) { this.t554907 = t554907; }

    public String getT554908() { return t554908; }
    public void setT554908(String t554908) { this.t554908 = t554908; }

    public String getT554909() { return t554909; }
    public void setT554909(String t554909) { this.t554909 = t554909; }

    public String getT554938() { return t554938; }
    public void setT554938(String t554938) { this.t554938 = t554938; }

    public String getT554950() { return t554950; }
    public void setT554950(String t554950) { this.t554950 = t554950; }
}
