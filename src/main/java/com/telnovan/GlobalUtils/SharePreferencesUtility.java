/*
 * Stores every value as a string in one private preferences file, except the first-run flag, which
 * is a boolean. All named getters and setters funnel into get and set, so the key argument, not
 * the method name, decides which value is touched: getCarNo with SharedFunctions.mMemberGrade
 * returns the grade.
 */
package com.telnovan.GlobalUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's stored values; the key argument is a SharedFunctions constant.
 * String getters never return null: an unset value reads as "".
 */
public class SharePreferencesUtility {

    private static final String PREFS_NAME = "TelnovanPreferences";

    /**
     * Each call looks the file up again, and the platform hands back the same instance for the
     * same name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // getString throws ClassCastException if the key holds another type, for example getCarNo
        // on mGetInFirstTime after setGetInFirstTime stored a boolean.
        String value = prefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    private static void set(Context context, String key, String value) {
        // apply updates memory at once and writes the file later, so a get right after sees the
        // value. A null value removes the key, which then reads "".
        prefs(context).edit().putString(key, value).apply();
    }

    /** Removes the given keys (used when member data is cleared). */
    static void remove(Context context, String... keys) {
        // One editor and one apply, so all the keys go together; keys never set are ignored.
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Card number, login password and id number are among the keys clearData removes.
     */
    public static String getMemberCardNumber(Context context, String key) { return get(context, key); }
    public static void setMemberCardNumber(Context context, String key, String value) { set(context, key, value); }

    public static String getMemberLoginPw(Context context, String key) { return get(context, key); }
    public static void setMemberLoginPw(Context context, String key, String value) { set(context, key, value); }

    public static String getMemberIdNumber(Context context, String key) { return get(context, key); }
    public static void setMemberIdNumber(Context context, String key, String value) { set(context, key, value); }

    /**
     * Not in clearData's list, so this value survives a logout.
     */
    public static String getGcmRegisterid(Context context, String key) { return get(context, key); }
    public static void setGcmRegisterid(Context context, String key, String value) { set(context, key, value); }

    /** True until something stores false, so a fresh install reads true. */
    public static boolean getGetInFirstTime(Context context, String key) {
        // clearData also keeps this key, so only storing false ends the first-run state.
        return prefs(context).getBoolean(key, true);
    }

    public static void setGetInFirstTime(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * clearData keeps this key as well.
     */
    public static String getCoverAdvStatus(Context context, String key) { return get(context, key); }
    public static void setCoverAdvStatus(Context context, String key, String value) { set(context, key, value); }

    /**
     * Stored as text; any number is parsed by the caller.
     */
    public static String getNetAmt(Context context, String key) { return get(context, key); }
    public static void setNetAmt(Context context, String key, String value) { set(context, key, value); }

    public static String getMemberRightStartDate(Context context, String key) { return get(context, key); }
    public static void setMemberRightStartDate(Context context, String key, String value) { set(context, key, value); }

    public static String getMemberRightCloseDate(Context context, String key) { return get(context, key); }
    public static void setMemberRightCloseDate(Context context, String key, String value) { set(context, key, value); }

    /**
     * Also read by GAUtils for every analytics event; reads "" when no member is stored.
     */
    public static String getMemberGrade(Context context, String key) { return get(context, key); }
    public static void setMemberGrade(Context context, String key, String value) { set(context, key, value); }

    public static String getMemberGradeDesc(Context context, String key) { return get(context, key); }
    public static void setMemberGradeDesc(Context context, String key, String value) { set(context, key, value); }

    public static String getCarNo(Context context, String key) { return get(context, key); }
    public static void setCarNo(Context context, String key, String value) { set(context, key, value); }

    public static String getEInvoiceCarrier(Context context, String key) { return get(context, key); }
    public static void setEInvoiceCarrier(Context context, String key, String value) { set(context, key, value); }

    public static String getBirthdayHintDate(Context context, String key) { return get(context, key); }
    public static void setBirthdayHintDate(Context context, String key, String value) { set(context, key, value); }

    public static String getMemberBirthday(Context context, String key) { return get(context, key); }
    public static void setMemberBirthday(Context context, String key, String value) { set(context, key, value); }

    public static String getMemberRecommendPhone(Context context, String key) { return get(context, key); }
    public static void setMemberRecommendPhone(Context context, String key, String value) { set(context, key, value); }

    public static String getRecommendYear(Context context, String key) { return get(context, key); }
    public static void setRecommendYear(Context context, String key, String value) { set(context, key, value); }

    public static String getRecommendCount(Context context, String key) { return get(context, key); }
    public static void setRecommendCount(Context context, String key, String value) { set(context, key, value); }

    public static String getMemberCertificationCode(Context context, String key) { return get(context, key); }
    public static void setMemberCertificationCode(Context context, String key, String value) {
        set(context, key, value);
    }
}
