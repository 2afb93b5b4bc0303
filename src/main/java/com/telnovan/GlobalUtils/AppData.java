/*
 * Static settings shared by every page until the process ends. Readers split list entries on a
 * literal "|", which String.split needs escaped as "\\|". app58 uses a comma instead.
 */
package com.telnovan.GlobalUtils;

import java.util.ArrayList;

/**
 * App settings sent by the server (GetAppDataAsync fills them). List entries are "|"-separated
 * fields, e.g. "imageUrl|clickUrl"; a click target starting with "GO_TO_" is an in-app page.
 */
public class AppData {

    /** Lifetime of a dynamic member code, ms. */
    public static long app01;
    /** URL-encoded payment page URL. */
    public static String app03 = "";
    /** Home banners "img|url". */
    public static ArrayList<String> app05 = new ArrayList<>();
    /** E-shop URL. */
    public static String app10 = "";
    /** Banner auto-scroll interval, ms. */
    public static long app34;
    /** Home news "img|url|title|desc1|desc2". */
    public static ArrayList<String> app35 = new ArrayList<>();
    /** Unread news count (tab badge and launcher badge). */
    public static int app36;
    /** Floors "img|url". */
    public static ArrayList<String> app47 = new ArrayList<>();
    /** Goods "img|url|title|desc1|desc2". */
    public static ArrayList<String> app48 = new ArrayList<>();
    /** Facebook block, element 0 "img|url|title|desc". */
    public static ArrayList<String> app49 = new ArrayList<>();
    /** Facebook and Instagram links. */
    public static String app50 = "";
    /**
     * Second of the two links.
     */
    public static String app51 = "";
    /** "bannerImageUrl,webPageUrl" of the member functions page. */
    public static String app58 = "";
    /** Cover ad image URL ("" = none) and its click target. */
    public static String app63 = "";
    /**
     * Click target of the cover ad in app63.
     */
    public static String app71 = "";
    /** Accumulated amount needed for the next grade. */
    public static float app64;
    /** Invite page: recommend-code text, share text with [RECOMMEND_CODE], share-app text. */
    public static String app68 = "";
    /**
     * Share text carrying the [RECOMMEND_CODE] marker.
     */
    public static String app69 = "";
    /**
     * Share-app text.
     */
    public static String app70 = "";
}
