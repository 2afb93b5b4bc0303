/*
 * Requests a certification code for a password request from a SOAP service and reports the outcome
 * through broadcasts. The worker thread builds a tagged request from the phone number, the stored
 * GCM registration id and device data, posts it, and reads the reply's response code and code
 * value. A non-empty code is saved both in MemberInfoData and in shared preferences. Failures
 * during the call are broadcast at once from the catch blocks. A parsed reply is instead left in
 * fields for onPostExecute, which broadcasts either API_RESPONSE_CODE_FAILED or
 * GET_APP_CERTIFICATION_CODE_FOR_REQUEST_PASSWORD.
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

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetCertificationCodeForRequestPasswordAsync extends AsyncTask<String, Void, String>{

    private String phoneNumber;
    /**
     * Written on the worker thread from the reply's T3900 value and read by onPostExecute, which
     * AsyncTask runs only after doInBackground has returned.
     */
    private String responseCode;
    private Context mContext;
    private String errorMsg = "";
    /** Set once the reply has been read; a failure before that was broadcast by its catch. */
    private boolean replied;

    public GetCertificationCodeForRequestPasswordAsync(Context mContext, String phoneNumber){
        this.mContext = mContext;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Performs the whole exchange synchronously on the calling thread. replied is set only after
     * every TransXML node has been read, so any exception leaves it false and ends in exactly one
     * failure broadcast from the matching catch.
     */
    private void GetCertificationCodeForRequestPasswordConnect(Context mContext, String phoneNumber){

        try {
            String transXML;
            // Registration id previously stored in shared preferences, sent with the request under
            // tag 0279.
            String gcmRegisterid = SharePreferencesUtility.getGcmRegisterid(mContext, SharedFunctions.mGcmRegisterid);

            // Each xmlTag call adds one tagged field; the fields are concatenated in this order
            // and wrapped in a Trans element below.
            transXML = ConnectData.xmlTag("0100", "0300") +
                       ConnectData.xmlTag("0203", phoneNumber) +
                       ConnectData.xmlTag("0230", "A") +
                       ConnectData.xmlTag("0279", gcmRegisterid) +
                       ConnectData.xmlTag("0300", "390001") +
                       ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) +
                       ConnectData.xmlTag("1300", ConnectData.getCurrentDateString()) +
                       ConnectData.xmlTag("4100", ConnectData.getUDID(mContext)) +
                       ConnectData.xmlTag("4200", "24721268") +
                       ConnectData.xmlTag("5509", "A");

            // The Trans payload is URL-encoded so its angle brackets travel as text inside
            // receiveData instead of becoming child elements of the SOAP body.
            String postString = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ChiefPosService xmlns=\"http://chiefpay.com/\"><receiveData>" +
                    URLEncoder.encode("<Trans>" + transXML + "</Trans>", "utf-8") +
                    "</receiveData></ChiefPosService></soap:Body></soap:Envelope>";
            transXML = HttpConnectUtils.HttpConnectAddSoap(postString);
            // The reply is URL-decoded for the same reason the request was encoded, turning the
            // embedded result back into markup the parser can read.
            transXML = URLDecoder.decode(transXML, "utf-8");
            // strip the SOAP envelope around the result
            transXML = transXML.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><ChiefPosServiceResponse xmlns=\"http://chiefpay.com/\"><ChiefPosServiceResult>", "");
            // String.replace removes only exact matches, so an envelope that differs in attribute
            // order or spacing is left in place.
            transXML = transXML.replace("</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>", "");

            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(transXML); // getting DOM element
            NodeList nl = doc.getElementsByTagName("TransXML");

            String tempCertificationCode = "";

            // With several TransXML nodes, responseCode and errorMsg end up with the last node's
            // values, while the stored certification code is the last non-empty T0221 seen.
            for(int i=0; i<nl.getLength(); i++){
                Element elem = (Element) nl.item(i);
                responseCode = parser.getValue(elem, "T3900");
                errorMsg = parser.getValue(elem, "T3920");

                // A missing or empty T3900 becomes 96, so onPostExecute treats it as a failure.
                if (responseCode == null) {
                    responseCode = "96";
                } else if (responseCode.equals("")) {
                    responseCode = "96";
                }

                tempCertificationCode = parser.getValue(elem, "T0221");
                // A null or empty T0221 leaves the previously stored code untouched.
                if(tempCertificationCode == null) {

                }else if(tempCertificationCode.equals("")){

                }else{
                    MemberInfoData.certificationCode = tempCertificationCode;
                    SharePreferencesUtility.setMemberCertificationCode(mContext, SharedFunctions.mMemberCertificationCode, tempCertificationCode);
                }
            }
            // Reached only when parsing finished without an exception; it lets onPostExecute tell
            // a read reply from a failure already broadcast.
            replied = true;

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Intent intent = new Intent();

            intent.putExtra("ApiResponseCode", "-10");
            intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-10)");
            intent.setAction("API_RESPONSE_CODE_FAILED");
            // With no context nothing is broadcast, and because replied is still false,
            // onPostExecute sends nothing either.
            if(mContext == null) return;
            mContext.sendBroadcast(intent);

        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            Intent intent = new Intent();

            intent.putExtra("ApiResponseCode", "-11");
            intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-11)");
            intent.setAction("API_RESPONSE_CODE_FAILED");
            if(mContext == null) return;
            mContext.sendBroadcast(intent);

        }catch (NullPointerException e){
            e.printStackTrace();
            Intent intent = new Intent();

            intent.putExtra("ApiResponseCode", "-2");
            intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-2)");
            intent.setAction("API_RESPONSE_CODE_FAILED");
            if(mContext == null) return;
            mContext.sendBroadcast(intent);

        }catch (IOException e) {
            e.printStackTrace();
            Intent intent = new Intent();

            intent.putExtra("ApiResponseCode", "-4");
            intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-4)");
            intent.setAction("API_RESPONSE_CODE_FAILED");
            if(mContext == null) return;
            mContext.sendBroadcast(intent);

        }
        catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();

            intent.putExtra("ApiResponseCode", "-1");
            intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-1)");
            intent.setAction("API_RESPONSE_CODE_FAILED");
            if(mContext == null) return;
            mContext.sendBroadcast(intent);

        }
    }

    @Override
    public String doInBackground(String... params) {
        // params are ignored because the inputs come from the constructor; the null result does
        // not matter, since onPostExecute reads the fields instead.
        GetCertificationCodeForRequestPasswordConnect(mContext, phoneNumber);
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!replied) {
            return;
        }

        // responseCode is still null if no TransXML node came back, which is reported as "96".
        // Any code other than "00" fails with a fixed message, not the server's T3920 text.
        if(responseCode == null || responseCode.equals("") || !responseCode.equals("00")){
            if(responseCode == null) {
                responseCode = "96";
            } else if (responseCode.equals("")) {
                responseCode = "96";
            }

            // Example: a reply with T3900 of 05 broadcasts ApiResponseCode 05 together with the
            // fixed message.
            Intent intent = new Intent();

            intent.putExtra("ApiResponseCode", responseCode);
            intent.putExtra("ApiResponseErrorMsg", "網路連線逾時，請重新申請開通碼");
            intent.setAction("API_RESPONSE_CODE_FAILED");
            if(mContext == null) return;
            mContext.sendBroadcast(intent);
        }else{
            // Success carries only the response code; the certification code itself was already
            // saved during the background step.
            Intent intent = new Intent();
            intent.setAction("GET_APP_CERTIFICATION_CODE_FOR_REQUEST_PASSWORD");
            intent.putExtra("ApiResponseCode", responseCode);
            if(mContext == null) return;
            mContext.sendBroadcast(intent);
        }

    }
}
