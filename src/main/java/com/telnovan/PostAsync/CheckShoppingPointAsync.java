/*
 * Fetches one month's point transactions and the expiring-point buckets for a member and packs
 * them into a four-slot list. The request carries card number, password and the month, sent as a
 * URL-encoded SOAP body; the reply is unwrapped, decoded and scanned for TransXML elements. On the
 * first "00" element, readRows turns T5567 and T5532 children into tag-keyed maps, and
 * doInBackground arranges them. Failing codes and exceptions are reported through sendFailed
 * broadcasts, and the method then returns null.
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.HttpConnectUtils;
import com.telnovan.ConnectUtils.XMLParser;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Point transactions of one month plus the expiring-point buckets, in the layout ShoppingPointData
 * reads: [0] list of one map whose "info" holds the transaction rows (empty list when none),
 * [1] the month as the header (empty when no rows), [2] the first bucket (empty map when none),
 * [3] all buckets. Returns an empty list when there is neither row nor bucket, and null on failure.
 */
public class CheckShoppingPointAsync extends AsyncTask<String, Void, ArrayList<Object>> {

    private Context mContext;
    private String cardNumber, logonPassword, date;
    /**
     * Last non-empty T3920 seen; it is kept for later failing elements that carry none.
     */
    private String errorMsg = "";

    public CheckShoppingPointAsync(Context mContext, String cardNumber, String logonPassword, String date) {
        this.mContext = mContext;
        this.cardNumber = cardNumber;
        this.logonPassword = logonPassword;
        this.date = date;
    }

    @Override
    public ArrayList<Object> doInBackground(String... params) {
        try {
            // date is sent under 1304 and reused unchanged as the section header, so its format
            // must suit both.
            String transXML = ConnectData.xmlTag("0100", "0300") +
                    ConnectData.xmlTag("0200", cardNumber) +
                    ConnectData.xmlTag("0232", logonPassword) +
                    ConnectData.xmlTag("0300", "247120") +
                    ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) +
                    ConnectData.xmlTag("1300", ConnectData.getCurrentDateString()) +
                    ConnectData.xmlTag("1304", date) +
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
            // Reverses the server's URL encoding so the TransXML elements can be parsed.
            transXML = URLDecoder.decode(transXML, "utf-8");

            XMLParser parser = new XMLParser();
            NodeList nl = parser.getDomElement(transXML).getElementsByTagName("TransXML");
            for (int i = 0; i < nl.getLength(); i++) {
                Element elem = (Element) nl.item(i);
                String responseCode = parser.getValue(elem, "T3900");
                if (responseCode.equals("")) {
                    // An element without T3900 becomes "96", a failure.
                    responseCode = "96";
                }
                if (!parser.getValue(elem, "T3920").equals("")) {
                    errorMsg = parser.getValue(elem, "T3920");
                }

                if (responseCode.equals("00")) {
                    // Transactions keep five fields and buckets two; each map is keyed by the raw
                    // tag name, so readers use keys such as "T556701".
                    ArrayList<Map<String, String>> rows = readRows(parser, elem, "T5567", "T556701", "T556702", "T556705", "T556707", "T556708");
                    ArrayList<Map<String, String>> buckets = readRows(parser, elem, "T5532", "T553204", "T553205");
                    ArrayList<Object> pointData = new ArrayList<Object>();
                    // With neither rows nor buckets the list has zero slots, not four, so readers
                    // must check its size before indexing.
                    if (buckets.size() == 0 && rows.size() == 0) {
                        return pointData;
                    }
                    ArrayList<Map<String, Object>> shoppingPointArray = new ArrayList<Map<String, Object>>();
                    ArrayList<String> headerArray = new ArrayList<String>();
                    // Trace with three rows and no buckets: the result is [[{info: rows}], [date],
                    // {}, []]. With no rows and two buckets it is [[], [], buckets[0], buckets].
                    if (rows.size() > 0) {
                        Map<String, Object> month = new HashMap<String, Object>();
                        month.put("info", rows);
                        shoppingPointArray.add(month);
                        headerArray.add(date);
                    }
                    pointData.add(shoppingPointArray);
                    pointData.add(headerArray);
                    // buckets.get(0) would throw on an empty list, so an empty map fills slot [2];
                    // slot [3] always holds every bucket, the first included.
                    pointData.add(buckets.isEmpty() ? new HashMap<String, String>() : buckets.get(0));
                    pointData.add(buckets);
                    return pointData;
                }
                // The failure is broadcast and the next TransXML element is tried; a later "00"
                // element still produces data.
                sendFailed(responseCode, errorMsg);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // The two IOException subclasses must precede the IOException catch or they would be
            // unreachable.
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
        // Reached after any exception, after failing elements, or when no TransXML element exists;
        // only the first two paths broadcast.
        return null;
    }

    /** One map per {@code rowTag} element, holding the given child tags. */
    private ArrayList<Map<String, String>> readRows(XMLParser parser, Element elem, String rowTag, String... tags) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        NodeList nodes = elem.getElementsByTagName(rowTag);
        for (int j = 0; j < nodes.getLength(); j++) {
            Map<String, String> map = new HashMap<String, String>();
            for (String tag : tags) {
                // Nodes returned by getElementsByTagName(String) are Elements, so this cast holds.
                map.put(tag, parser.getValue((Element) nodes.item(j), tag));
            }
            list.add(map);
        }
        return list;
    }

    private void sendFailed(String code, String msg) {
        Intent intent = new Intent();
        intent.setAction("API_RESPONSE_CODE_FAILED");
        intent.putExtra("ApiResponseCode", code);
        // A server failure with no T3920 passes "" rather than null, giving an empty message
        // instead of the default text with the code.
        intent.putExtra("ApiResponseErrorMsg", msg != null ? msg : "網路發生錯誤，請稍後再試。(" + code + ")");
        if (mContext != null) {
            mContext.sendBroadcast(intent);
        }
    }
}
