/*
 * Finds the app's launcher activity and broadcasts the count along with its package and class
 * name; launchers that listen for the broadcast use it to mark the icon.
 */
package com.telnovan.GlobalUtils;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread count on the launcher icon through the launchers' badge broadcast.
 */
public class BadgeUtils {

    public static void setBadgeNum(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launcher activity there is no icon to mark, so nothing is sent.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        // Launchers that ignore this action drop it without error.
        context.sendBroadcast(intent);
    }
}
