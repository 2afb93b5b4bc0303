/*
 * Two static helpers for server text: one maps null to "" for display, the other tests whether
 * text parses as an int.
 */
package com.telnovan.GlobalUtils;

/**
 * Checks on strings read from server replies.
 */
public class StringCheck {

    /** The value itself, or "" for null. */
    public static String checkStringNotNull(String value) {
        return value == null ? "" : value;
    }

    /** True when Integer.valueOf accepts the value. */
    public static boolean checkIsNumber(String value) {
        try {
            // Null, "", a sign alone, decimals and values past the int range such as "3000000000"
            // all throw NumberFormatException here and so give false.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
