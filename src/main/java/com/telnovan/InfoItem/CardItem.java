/*
 * Holds one member card as six strings with getters and setters. Nothing is derived or checked, so
 * a field never set stays null.
 */
package com.telnovan.InfoItem;

/**
 * Member card (T0299 row): number, category, child label, expiry, birthday, display number.
 */
public class CardItem {

    private String t029901;
    private String t029902;
    private String t029903;
    private String t029905;
    private String t029908;
    /**
     * Kept apart from t029901, so the number shown can differ from the number stored; nothing in
     * this class links the two.
     */
    private String displayCardNbr;

    public String getT029901() { return t029901; }
    public void setT029901(String t029901) { this.t029901 = t029901; }

    public String getT029902() { return t029902; }
    public void setT029902(String t029902) { this.t029902 = t029902; }

    public String getT029903() { return t029903; }
    public void setT029903(String t029903) { this.t029903 = t029903; }

    public String getT029905() { return t029905; }
    public void setT029905(String t029905) { this.t029905 = t029905; }

    public String getT029908() { return t029908; }
    public void setT029908(String t029908) { this.t029908 = t029908; }

    public String getDisplayCardNbr() { return displayCardNbr; }
    public void setDisplayCardNbr(String displayCardNbr) { this.displayCardNbr = displayCardNbr; }
}
