package com.telnovan.GlobalUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The installed app's version, and comparison with the version the server announces.
 */
public class VersionParser {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /** The installed versionName, e.g. "1.0.3". */
    public static String getVersionCode(Context context) {
        return packageInfo(context).versionName;
    }

    /** Date this version was installed or updated, yyyy/MM/dd. */
    public static String getVersionDate(Context context) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(packageInfo(context).lastUpdateTime));
    }

    /**
     * True when both versions name the same release: dot-separated parts compared as numbers
     * where both are numeric ("1.02" equals "1.2"), otherwise as text; missing parts count as 0.
     */
    public static boolean getCompareTheSame(String local, String server) {
        String[] a = local.trim().split("\\.");
        String[] b = server.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            if (x.matches("\\d+") && y.matches("\\d+") ? Long.parseLong(x) != Long.parseLong(y) : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }
}
