/*
 * Plain holder of two strings with no defaults or checks; a field never set reads back as null.
 */
package com.telnovan.InfoItem;

/**
 * Campaign row: title (T556803) and period (T556806, chars 8-15 the end date yyyyMMdd).
 */
public class CampaignItem {

    private String t556803;
    /**
     * The period is kept whole; a reader who wants the end date takes substring(8, 16).
     */
    private String t556806;

    public String getT556803() { return t556803; }
    public void setT556803(String t556803) { this.t556803 = t556803; }

    public String getT556806() { return t556806; }
    public void setT556806(String t556806) { this.t556806 = t556806; }
}
