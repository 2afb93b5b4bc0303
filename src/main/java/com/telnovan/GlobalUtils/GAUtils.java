/*
 * Adds the shared values to an analytics bundle in place and returns that same bundle, so a call
 * can wrap the log call.
 */
package com.telnovan.GlobalUtils;

import android.content.Context;
import android.os.Bundle;

/**
 * Analytics helpers: every event logged with FirebaseAnalytics carries the same global values.
 */
public class GAUtils {

    /** Adds the app version, the current page name and the member grade to the event bundle. */
    public static Bundle GetGlobleGAData(Context context, Bundle bundle) {
        bundle.putString("app_version", VersionParser.getVersionName(context));
        bundle.putString("page_name", ViewControl.getPageName());
        // Reads "" when no member grade is stored.
        bundle.putString("member_grade", SharePreferencesUtility.getMemberGrade(context, SharedFunctions.mMemberGrade));
        return bundle;
    }
}
