/*
 * Holds the service addresses and the small builders that requests share. HttpConnectUtils reads
 * isFormat on every call, so changing it switches the service for all later requests.
 */
package com.telnovan.ConnectUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Service addresses and the pieces every request is built from: tagged fields, client time and
 * date, and the device id. The JVM property "chiefpos.url", when set, overrides both addresses.
 */
public class ConnectData {

    /** true selects the production service, false the test service. */
    public static boolean isFormat = true;
    public static final String urlConnect = "https://cp-app.example/WSChiefPos.asmx";
    public static final String urlTestConnect = "https://test-cp-app.example/WSChiefPos.asmx";

    /** Builds {@code <T{tag}>{value}</T{tag}>}; the value is not escaped, so blocks can nest. */
    public static String xmlTag(String tag, String value) {
        // For example, tag "01" with value "x" gives "<T01>x</T01>", and a null value gives an
        // empty element.
        return "<T" + tag + ">" + (value == null ? "" : value) + "</T" + tag + ">";
    }

    public static String getCurrentTimeString() {
        // A fresh formatter is made per call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps ASCII digits, so 14:05:09 in the device's time zone reads "140509".
        return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
    }

    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** A random id made on first use and kept for the life of the install (16 hex digits). */
    public static synchronized String getUDID(Context context) {
        // Kept in its own preferences file, so MemberInfoData.clearData leaves the id alone;
        // clearing the app's data gives a new one.
        SharedPreferences sp = context.getSharedPreferences("ConnectData", Context.MODE_PRIVATE);
        String udid = sp.getString("udid", "");
        if (udid.equals("")) {
            // %016x zero-pads to 16 digits and prints negative longs in two's complement, so the
            // id is always 16 characters.
            udid = String.format("%016x", new SecureRandom().nextLong());
            sp.edit().putString("udid", udid).apply();
        }
        return udid;
    }
}
