/*
 * Holds one entry of any home list as five strings. Only clickUrl starts as "", so readers can
 * test it with isEmpty without a null check; the other fields stay null until set.
 */
package com.telnovan.InfoItem;

/**
 * Entry of the home page lists (banner, news, floor, goods): image, click target, texts.
 * The click target is "" when the entry has none.
 */
public class HomeItem {

    private String imageUrl;
    /**
     * The "" default means no click target, but passing null to setClickUrl brings null back.
     */
    private String clickUrl = "";
    private String title;
    private String content1;
    private String content2;

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getClickUrl() { return clickUrl; }
    public void setClickUrl(String clickUrl) { this.clickUrl = clickUrl; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getContent1() { return content1; }
    public void setContent1(String content1) { this.content1 = content1; }

    public String getContent2() { return content2; }
    public void setContent2(String content2) { this.content2 = content2; }
}
