/*
 * Static member state shared across pages that lasts only as long as the process; clearData also
 * wipes the stored copies through SharePreferencesUtility.
 */
package com.telnovan.GlobalUtils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Member data kept in memory while the app runs: the dynamic member code with its QR code,
 * barcode and remaining lifetime, and what the last login and certification returned.
 */
public class MemberInfoData {

    /** Dynamic member code issued by the server; null until the first login or rebuild. */
    public static String dynamicCardNumber;
    /**
     * Null until set, and again after clearData.
     */
    public static Bitmap QRCode;
    public static Bitmap barcode;
    /** Remaining lifetime of the dynamic code, in ms. */
    public static long dynamicMillis;

    /** True when the last login brought a gift; loginGetPresentMap then describes it. */
    public static boolean loginGetPresent;
    public static HashMap<String, String> loginGetPresentMap;

    public static String certificationCode;
    public static String dynamicEWalletCardNumber;

    /** Forgets the member: clears the fields above and the member's stored values. */
    public static void clearData(Context context) {
        // The in-memory fields are reset first, then the stored keys go in one batch.
        dynamicCardNumber = null;
        QRCode = null;
        barcode = null;
        dynamicMillis = 0;
        loginGetPresent = false;
        loginGetPresentMap = null;
        certificationCode = null;
        dynamicEWalletCardNumber = null;
        // mGcmRegisterid, mGetInFirstTime and mCoverAdvStatus are not in this list, so those three
        // stored values survive clearData.
        SharePreferencesUtility.remove(context, SharedFunctions.mMemberCardNumber, SharedFunctions.mMemberLoginPw,
                SharedFunctions.mMemberIdNumber, SharedFunctions.mNetAmt, SharedFunctions.mMemberRightStartDate,
                SharedFunctions.mMemberRightCloseDate, SharedFunctions.mMemberGrade, SharedFunctions.mMemberGradeDesc,
                SharedFunctions.mCarNo, SharedFunctions.mEInvoiceCarrier, SharedFunctions.mMemberBirthday,
                SharedFunctions.mBirthdayHintDate, SharedFunctions.mMemberRecommendPhone,
                SharedFunctions.mRecommendYear, SharedFunctions.mRecommendCount,
                SharedFunctions.mMemberCertificationCode);
    }
}
