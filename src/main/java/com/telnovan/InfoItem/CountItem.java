/*
 * Keeps paging counts in static fields, so the whole process has one set of counts and each reply
 * overwrites the last. All counts start at 0 until a reply sets them.
 */
package com.telnovan.InfoItem;

/**
 * Paging counts of the last ReceiptDetailAsync reply (T559601-T559604).
 */
public class CountItem {

    private static int total_count;
    private static int sent_count;
    private static int received_count;
    private static int record_count;

    public static int getTotal_count() { return total_count; }
    public static void setTotal_count(int count) { total_count = count; }

    public static void setSent_count(int count) { sent_count = count; }

    public static int getReceived_count() { return received_count; }
    public static void setReceived_count(int count) { received_count = count; }

    public static void setRecord_count(int count) { record_count = count; }
}
