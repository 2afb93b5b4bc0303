/*
 * Downloads the app settings and copies them into the static AppData fields. The request uses the
 * card number and password held in preferences rather than constructor arguments; the reply is
 * unwrapped, decoded and scanned for TransXML elements. Each successful element's T9900 rows are
 * read as key/value pairs. Scalars are assigned to AppData as they arrive, while list settings are
 * collected and published once all rows are read. getVersion picks what is returned and silences
 * every broadcast in sendFailed.
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.HttpConnectUtils;
import com.telnovan.ConnectUtils.XMLParser;
import com.telnovan.GlobalUtils.AppData;
import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the app settings into AppData before get() returns. With getVersion false it returns the
 * response code (never null) and sends the usual failure broadcast; with true it returns the
 * server's app version, or "96" on failure, and sends no broadcast (the splash carries on).
 */
public class GetAppDataAsync extends AsyncTask<String, Void, String> {

    private Context mContext;
    /**
     * Chooses the return value in doInBackground and also gates the broadcast in sendFailed.
     */
    private boolean getVersion;
    private String errorMsg = "";

    public GetAppDataAsync(Context mContext, boolean getVersion) {
        this.mContext = mContext;
        this.getVersion = getVersion;
    }

    @Override
    public String doInBackground(String... params) {
        // Starts at "96" so a reply with no TransXML element still reports failure, although no
        // code was parsed.
        String responseCode = "96", version = "";
        try {
            // Card number and password are read from stored preferences, with the SharedFunctions
            // values passed as the second argument.
            String transXML = ConnectData.xmlTag("0100", "0300") +
                    ConnectData.xmlTag("0200", SharePreferencesUtility.getMemberCardNumber(mContext, SharedFunctions.mMemberCardNumber)) +
                    ConnectData.xmlTag("0232", SharePreferencesUtility.getMemberLoginPw(mContext, SharedFunctions.mMemberLoginPw)) +
                    ConnectData.xmlTag("0300", "390010") +
                    ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) +
                    ConnectData.xmlTag("1300", ConnectData.getCurrentDateString()) +
                    ConnectData.xmlTag("4100", ConnectData.getUDID(mContext)) +
                    ConnectData.xmlTag("4200", "24721268") +
                    ConnectData.xmlTag("5509", "A");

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
                // Overwritten for every TransXML element, so the returned code is the last
                // element's, not the first.
                responseCode = parser.getValue(elem, "T3900");
                if (responseCode.equals("")) {
                    responseCode = "96";
                }
                if (!parser.getValue(elem, "T3920").equals("")) {
                    errorMsg = parser.getValue(elem, "T3920");
                }

                // A failing element is broadcast and skipped; unlike the other tasks, the loop
                // continues even after success, so a later "00" element overwrites earlier
                // settings.
                if (!responseCode.equals("00")) {
                    sendFailed(responseCode, errorMsg);
                    continue;
                }
                // list settings come as one row per entry, in order
                ArrayList<String> app05 = new ArrayList<String>(), app35 = new ArrayList<String>(), app47 = new ArrayList<String>(),
                        app48 = new ArrayList<String>(), app49 = new ArrayList<String>();
                // Each T9900 row is one pair: T990001 names the setting and T990002 holds its
                // value. Unknown keys fall to default and are ignored, and a repeated scalar key
                // keeps its last value.
                NodeList rows = elem.getElementsByTagName("T9900");
                for (int j = 0; j < rows.getLength(); j++) {
                    String value = parser.getValue((Element) rows.item(j), "T990002");
                    switch (parser.getValue((Element) rows.item(j), "T990001")) {
                        // parseInt throws NumberFormatException on a non-numeric value, which
                        // lands in the generic catch as "-1". Scalars assigned by earlier rows
                        // stay changed, but the lists below are not published.
                        case "app01": AppData.app01 = Integer.parseInt(value); break;
                        case "app03": AppData.app03 = value; break;
                        case "app05": app05.add(value); break;
                        case "app10": AppData.app10 = value; break;
                        case "app34": AppData.app34 = Integer.parseInt(value); break;
                        case "app35": app35.add(value); break;
                        case "app36": AppData.app36 = Integer.parseInt(value); break;
                        case "app47": app47.add(value); break;
                        case "app48": app48.add(value); break;
                        case "app49": app49.add(value); break;
                        case "app50": AppData.app50 = value; break;
                        case "app51": AppData.app51 = value; break;
                        case "app58": AppData.app58 = value; break;
                        case "app63": AppData.app63 = value; break;
                        case "app64": AppData.app64 = Integer.parseInt(value); break;
                        case "app68": AppData.app68 = value; break;
                        case "app69": AppData.app69 = value; break;
                        case "app70": AppData.app70 = value; break;
                        case "app71": AppData.app71 = value; break;
                        // version is kept only locally for the return value; AppData never
                        // receives it.
                        case "version": version = value; break;
                        default: break;
                    }
                }
                // Lists replace the previous AppData lists wholesale, and a key absent from the
                // reply leaves its list empty rather than keeping old entries.
                AppData.app05 = app05;
                AppData.app35 = app35;
                AppData.app47 = app47;
                AppData.app48 = app48;
                AppData.app49 = app49;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // The two IOException subclasses must precede the IOException catch or they would be
            // unreachable; each path also records its code for the return value.
            responseCode = "-10";
            sendFailed(responseCode, null);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            responseCode = "-11";
            sendFailed(responseCode, null);
        } catch (IOException e) {
            e.printStackTrace();
            responseCode = "-4";
            sendFailed(responseCode, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            responseCode = "-2";
            sendFailed(responseCode, null);
        } catch (Exception e) {
            e.printStackTrace();
            responseCode = "-1";
            sendFailed(responseCode, null);
        }
        // In code mode the caller gets "00", a server code, "96" for a missing code, or a negative
        // code from a catch.
        if (!getVersion) {
            return responseCode;
        }
        // In version mode success returns "" when the reply had no version row; any failure, even
        // a timeout that set "-11", collapses to "96".
        return responseCode.equals("00") ? version : "96";
    }

    private void sendFailed(String code, String msg) {
        Intent intent = new Intent();
        intent.setAction("API_RESPONSE_CODE_FAILED");
        intent.putExtra("ApiResponseCode", code);
        intent.putExtra("ApiResponseErrorMsg", msg != null ? msg : "網路發生錯誤，請稍後再試。(" + code + ")");
        // The getVersion check covers the catch paths too, so in version mode the Intent is built
        // but never sent.
        if (mContext != null && !getVersion) {
            mContext.sendBroadcast(intent);
        }
    }
}
