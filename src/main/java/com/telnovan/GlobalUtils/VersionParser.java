/*
 * Reads the installed package's PackageInfo afresh on each call and takes the version name and the
 * time of the last install or update from it. The server's version is compared only as text.
 */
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
            // Flags 0 ask for the basic PackageInfo only, which already holds versionName and
            // lastUpdateTime.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /** The installed versionName, e.g. "1.0.3". */
    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    /** Date this version was installed or updated, yyyy/MM/dd. */
    public static String getVersionDate(Context context) {
        // lastUpdateTime is milliseconds since the epoch, and it is formatted in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(packageInfo(context).lastUpdateTime));
    }

    /** True when the two versions are the same text. */
    public static boolean getCompareTheSame(String local, String server) {
        // There is no numeric ordering: "1.0.10" and "1.0.9" are reported as different, but not
        // which is newer. A null local throws.
        return local.equals(server);
    }
}
