/*
 * Holds one birthday coupon row as six strings, each with its own getter and setter. No field has
 * a default, so any field never set reads back as null. The birthday gift home page hands
 * CheckBirthdayCouponAsync's list of these items unchanged to BirthdayBatchListAdapter.
 */
package com.telnovan.InfoItem;

/**
 * Birthday-list coupon row: title, counter name and code, branch code, use-by date, image URL.
 */
public class BirthdayItem {

    private String t554913;
    private String t554937;
    private String t554902;
    private String t554910;
    private String t554914;
    private String t554917;

    public String getT554913() { return t554913; }
    public void setT554913(String t554913) { this.t554913 = t554913; }

    public String getT554937() { return t554937; }
    public void setT554937(String t554937) { this.t554937 = t554937; }

    public String getT554902() { return t554902; }
    public void setT554902(String t554902) { this.t554902 = t554902; }

    public String getT554910() { return t554910; }
    public void setT554910(String t554910) { this.t554910 = t554910; }

    public String getT554914() { return t554914; }
    public void setT554914(String t554914) { this.t554914 = t554914; }

    public String getT554917() { return t554917; }
    public void setT554917(String t554917) { this.t554917 = t554917; }
}
