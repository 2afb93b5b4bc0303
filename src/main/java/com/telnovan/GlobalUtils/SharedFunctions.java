/*
 * Constant preference keys whose values equal their names. Changing a value leaves data stored
 * under the old key unreachable, since nothing moves it.
 */
package com.telnovan.GlobalUtils;

/**
 * Keys of the values SharePreferencesUtility keeps in the app's preferences.
 */
public class SharedFunctions {

    /**
     * Every key except mGcmRegisterid, mGetInFirstTime and mCoverAdvStatus is removed by
     * MemberInfoData.clearData.
     */
    public static final String mMemberCardNumber = "mMemberCardNumber";
    public static final String mMemberLoginPw = "mMemberLoginPw";
    public static final String mMemberIdNumber = "mMemberIdNumber";
    public static final String mGcmRegisterid = "mGcmRegisterid";
    /**
     * The only key stored as a boolean; use getGetInFirstTime and setGetInFirstTime for it.
     */
    public static final String mGetInFirstTime = "mGetInFirstTime";
    public static final String mCoverAdvStatus = "mCoverAdvStatus";
    public static final String mNetAmt = "mNetAmt";
    public static final String mMemberRightStartDate = "mMemberRightStartDate";
    public static final String mMemberRightCloseDate = "mMemberRightCloseDate";
    public static final String mMemberGrade = "mMemberGrade";
    public static final String mMemberGradeDesc = "mMemberGradeDesc";
    public static final String mCarNo = "mCarNo";
    public static final String mEInvoiceCarrier = "mEInvoiceCarrier";
    public static final String mBirthdayHintDate = "mBirthdayHintDate";
    public static final String mMemberBirthday = "mMemberBirthday";
    public static final String mMemberRecommendPhone = "mMemberRecommendPhone";
    public static final String mRecommendYear = "mRecommendYear";
    public static final String mRecommendCount = "mRecommendCount";
    /**
     * A key added here for member data must also go into clearData's list, or it will not be
     * removed on logout.
     */
    public static final String mMemberCertificationCode = "mMemberCertificationCode";
}
