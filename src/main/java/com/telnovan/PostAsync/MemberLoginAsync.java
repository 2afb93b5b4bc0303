/*
 * Logs a member in and turns the outcome into broadcasts. doInBackground builds and posts the SOAP
 * request, strips and decodes the reply, and acts on the first TransXML element. On "00",
 * saveMember copies the profile into preferences and MemberInfoData and records any login gift,
 * all before the intent is sent. sendFailed covers every other code, a reply without TransXML and
 * exceptions. Each run therefore builds exactly one of PRIVACY_CHECK, LOGIN_STATUS or
 * API_RESPONSE_CODE_FAILED.
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.HttpConnectUtils;
import com.telnovan.ConnectUtils.XMLParser;
import com.telnovan.GlobalUtils.MemberInfoData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Logs the member in with ID number and password. On "00" the account and the member profile are
 * stored (preferences and MemberInfoData, any login gift included), then PRIVACY_CHECK is sent when
 * the privacy terms are still unconfirmed, else LOGIN_STATUS; "N3" is sent as LOGIN_STATUS too.
 * Other codes give the usual failure broadcast. Returns the response code.
 */
public class MemberLoginAsync extends AsyncTask<String, Void, String> {

    private Context mContext;
    private String idNumber, loginPassword;
    /**
     * Holds the last non-empty T3920; a failure without one broadcasts an empty message rather
     * than the default text.
     */
    private String errorMsg = "";

    public MemberLoginAsync(Context mContext, String idNumber, String loginPassword, String loginType) {
        this.mContext = mContext;
        this.idNumber = idNumber;
        this.loginPassword = loginPassword;
    }

    @Override
    public String doInBackground(String... params) {
        try {
            // Process code 390020 goes in 0300. Unlike the other requests, the member is
            // identified by the ID number in 0231, with the password in 0232.
            String transXML = ConnectData.xmlTag("0100", "0300") +
                    ConnectData.xmlTag("0231", idNumber) +
                    ConnectData.xmlTag("0232", loginPassword) +
                    ConnectData.xmlTag("0300", "390020") +
                    ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) +
                    ConnectData.xmlTag("1300", ConnectData.getCurrentDateString()) +
                    ConnectData.xmlTag("4100", ConnectData.getUDID(mContext)) +
                    ConnectData.xmlTag("4200", "24721268") +
                    ConnectData.xmlTag("5509", "A");

            // The Trans payload is URL-encoded into receiveData and the reply is decoded after the
            // envelope is stripped, so tag brackets never mix with the SOAP XML.
            String postString = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ChiefPosService xmlns=\"http://chiefpay.com/\"><receiveData>" +
                    URLEncoder.encode("<Trans>" + transXML + "</Trans>", "utf-8") +
                    "</receiveData></ChiefPosService></soap:Body></soap:Envelope>";
            transXML = HttpConnectUtils.HttpConnectAddSoap(postString);
            // strip the SOAP envelope, then decode the payload
            transXML = transXML.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><ChiefPosServiceResponse xmlns=\"http://chiefpay.com/\"><ChiefPosServiceResult>", "");
            transXML = transXML.replace("</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>", "");
            transXML = URLDecoder.decode(transXML, "utf-8");

            XMLParser parser = new XMLParser();
            NodeList nl = parser.getDomElement(transXML).getElementsByTagName("TransXML");
            for (int i = 0; i < nl.getLength(); i++) {
                Element elem = (Element) nl.item(i);
                String responseCode = parser.getValue(elem, "T3900");
                if (responseCode.equals("")) {
                    // An empty T3900 becomes "96" and goes to the failure branch below.
                    responseCode = "96";
                }
                if (!parser.getValue(elem, "T3920").equals("")) {
                    errorMsg = parser.getValue(elem, "T3920");
                }

                if (responseCode.equals("00")) {
                    // Runs first, so the profile setters and MemberInfoData writes have all
                    // happened before either action is broadcast.
                    saveMember(parser, elem);
                    Intent intent = new Intent();
                    // Only the exact value "N" sends PRIVACY_CHECK, which carries no response-code
                    // extra. Any other value, empty included, sends LOGIN_STATUS with "00".
                    if (parser.getKeyValue(elem, "privacyConfirmed").equals("N")) {
                        intent.setAction("PRIVACY_CHECK");
                    } else {
                        intent.setAction("LOGIN_STATUS");
                        intent.putExtra("ApiResponseCode", responseCode);
                    }
                    if (mContext != null) {
                        mContext.sendBroadcast(intent);
                    }
                } else if (responseCode.equals("N3")) {
                    Intent intent = new Intent();
                    intent.setAction("LOGIN_STATUS");
                    intent.putExtra("ApiResponseCode", responseCode);
                    if (mContext != null) {
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    sendFailed(responseCode, errorMsg);
                }
                // Only the first TransXML element is acted on; the method returns inside the first
                // iteration.
                return responseCode;
            }
            // the splash waits for one of the three broadcasts, so a reply without TransXML fails too
            sendFailed("96", errorMsg);
            // errorMsg is still "" here because the loop never ran, so the broadcast message is
            // empty rather than the default network-error text.
            return "96";
        } catch (ClientProtocolException e) {
            // ClientProtocolException and SocketTimeoutException extend IOException, so they must
            // be caught before it. The codes -10, -11, -4, -2 and -1 tell the failure kinds apart.
            e.printStackTrace();
            sendFailed("-10", null);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            sendFailed("-11", null);
        } catch (IOException e) {
            e.printStackTrace();
            sendFailed("-4", null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            sendFailed("-2", null);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailed("-1", null);
        }
        // Only exceptions reach this line, and each has already called sendFailed, so an "" return
        // always follows a failure broadcast attempt.
        return "";
    }

    private void saveMember(XMLParser parser, Element elem) {
        // The card number comes from the reply's own T0200 field via getValue, and the other
        // profile values come from named key/value rows via getKeyValue. Each setter is given its
        // key constant from SharedFunctions.
        SharePreferencesUtility.setMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber, parser.getValue(elem, "T0200"));
        SharePreferencesUtility.setMemberGrade(mContext, SharedFunctions.mMemberGrade, parser.getKeyValue(elem, "grade"));
        SharePreferencesUtility.setMemberGradeDesc(mContext, SharedFunctions.mMemberGradeDesc, parser.getKeyValue(elem, "gradeDesc"));
        SharePreferencesUtility.setNetAmt(mContext, SharedFunctions.mNetAmt, parser.getKeyValue(elem, "netAmt"));
        SharePreferencesUtility.setMemberRightStartDate(mContext, SharedFunctions.mMemberRightStartDate, parser.getKeyValue(elem, "rightStartDate"));
        SharePreferencesUtility.setMemberRightCloseDate(mContext, SharedFunctions.mMemberRightCloseDate, parser.getKeyValue(elem, "rightCloseDate"));
        SharePreferencesUtility.setCarNo(mContext, SharedFunctions.mCarNo, parser.getKeyValue(elem, "carNo"));
        SharePreferencesUtility.setEInvoiceCarrier(mContext, SharedFunctions.mEInvoiceCarrier, parser.getKeyValue(elem, "eInvoiceCarrier"));
        SharePreferencesUtility.setMemberBirthday(mContext, SharedFunctions.mMemberBirthday, parser.getKeyValue(elem, "birthday"));
        SharePreferencesUtility.setMemberRecommendPhone(mContext, SharedFunctions.mMemberRecommendPhone, parser.getKeyValue(elem, "recommendPhone"));
        SharePreferencesUtility.setRecommendYear(mContext, SharedFunctions.mRecommendYear, parser.getKeyValue(elem, "recommendYear"));
        SharePreferencesUtility.setRecommendCount(mContext, SharedFunctions.mRecommendCount, parser.getKeyValue(elem, "recommendCount"));
        // dynamicCardNumber is kept only in the static MemberInfoData field, not in preferences.
        MemberInfoData.dynamicCardNumber = parser.getKeyValue(elem, "dynamicCardNumber");

        // login gift: a lottery code (T5532), an exchange (T5538), a stored value (T5549) or only
        // a lucky number (T5573, tag "")
        boolean luckyNumber = elem.getElementsByTagName("T5573").getLength() > 0;
        HashMap<String, String> present = new HashMap<String, String>();
        if (elem.getElementsByTagName("T5532").getLength() > 0) {
            present.put("tag", "T5532");
            present.put("T553202", parser.getValue(elem, "T553202"));
            present.put("T553206", parser.getValue(elem, "T553206"));
        } else if (elem.getElementsByTagName("T5538").getLength() > 0) {
            present.put("tag", "T5538");
            present.put("T553805", parser.getValue(elem, "T553805"));
            present.put("T553814", parser.getValue(elem, "T553814"));
        } else if (elem.getElementsByTagName("T5549").getLength() > 0) {
            present.put("tag", "T5549");
            present.put("T554913", parser.getValue(elem, "T554913"));
        } else if (luckyNumber) {
            // For example, a reply with only T5573 gives the map {tag="", T5573="T5573"}. A reply
            // with T5538 plus T5573 gives tag "T5538", its T553805 and T553814 values, and the
            // T5573 entry.
            present.put("tag", "");
        }
        if (luckyNumber) {
            present.put("T5573", "T5573");
        }
        // With no gift tags the map stays empty, and loginGetPresent and loginGetPresentMap keep
        // whatever values they already had; this method never clears them.
        if (present.size() > 0) {
            MemberInfoData.loginGetPresentMap = present;
            MemberInfoData.loginGetPresent = true;
        }
    }

    /**
     * A null msg becomes the fixed network-error text ending in the code in parentheses, e.g.
     * "(-2)"; nothing is sent when mContext is null.
     */
    private void sendFailed(String code, String msg) {
        Intent intent = new Intent();
        intent.setAction("API_RESPONSE_CODE_FAILED");
        intent.putExtra("ApiResponseCode", code);
        intent.putExtra("ApiResponseErrorMsg", msg != null ? msg : "網路發生錯誤，請稍後再試。(" + code + ")");
        if (mContext != null) {
            mContext.sendBroadcast(intent);
        }
    }
}
