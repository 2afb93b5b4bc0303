/*
 * Fetches the restaurant list from the SOAP service on a background thread and turns each T4237
 * row of the reply into a RestaurantItem. doInBackground builds the request, posts it, strips and
 * decodes the reply and walks its TransXML elements. readRestaurant maps one row, and sendFailed
 * broadcasts each failure code. The errorMsg field carries the server's T3920 text from the parse
 * loop into sendFailed.
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.HttpConnectUtils;
import com.telnovan.ConnectUtils.XMLParser;
import com.telnovan.InfoItem.RestaurantItem;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the restaurants, process code 340010 (standard header). Reply: one T4237 row per
 * restaurant with T423702 id, T423716 brand id and key/value rows name, address, brandLogo,
 * estimatedWaitingMinutes, waitingCount, webBookingEnabled, webWaitingEnabled, eatTime (one row per
 * bookable time of the day) and menu (one row per image URL). Never returns null; the list is
 * empty on failure, after the usual failure broadcast.
 */
public class GetRestaurantListAsync extends AsyncTask<String, Void, ArrayList<RestaurantItem>> {

    private Context mContext;
    private String cardNumber, logonPassword;
    /**
     * Starts empty and is only overwritten by a non-empty T3920, so a failure without T3920
     * broadcasts an empty message rather than the default network-error text.
     */
    private String errorMsg = "";

    public GetRestaurantListAsync(Context mContext, String cardNumber, String logonPassword) {
        this.mContext = mContext;
        this.cardNumber = cardNumber;
        this.logonPassword = logonPassword;
    }

    @Override
    public ArrayList<RestaurantItem> doInBackground(String... params) {
        ArrayList<RestaurantItem> list = new ArrayList<RestaurantItem>();
        try {
            // Card number and password travel in 0200 and 0232 and the process code 340010 in
            // 0300, alongside the current time, date and getUDID fields.
            String transXML = ConnectData.xmlTag("0100", "0300") +
                    ConnectData.xmlTag("0200", cardNumber) +
                    ConnectData.xmlTag("0232", logonPassword) +
                    ConnectData.xmlTag("0300", "340010") +
                    ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) +
                    ConnectData.xmlTag("1300", ConnectData.getCurrentDateString()) +
                    ConnectData.xmlTag("4100", ConnectData.getUDID(mContext)) +
                    ConnectData.xmlTag("4200", "24721268") +
                    ConnectData.xmlTag("5509", "A");

            // The whole Trans payload is URL-encoded as UTF-8 before it goes into receiveData, so
            // its angle brackets reach the server as %3C and %3E instead of nesting into the SOAP
            // XML; the reply is decoded the same way.
            String postString = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ChiefPosService xmlns=\"http://chiefpay.com/\"><receiveData>" +
                    URLEncoder.encode("<Trans>" + transXML + "</Trans>", "utf-8") +
                    "</receiveData></ChiefPosService></soap:Body></soap:Envelope>";
            transXML = HttpConnectUtils.HttpConnectAddSoap(postString);
            // strip the SOAP envelope, then decode the payload
            transXML = transXML.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><ChiefPosServiceResponse xmlns=\"http://chiefpay.com/\"><ChiefPosServiceResult>", "");
            // Each replace removes only an exact textual match, so an envelope written with
            // another attribute order or other whitespace stays in the string handed to the
            // parser.
            transXML = transXML.replace("</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>", "");
            transXML = URLDecoder.decode(transXML, "utf-8");

            XMLParser parser = new XMLParser();
            // getElementsByTagName searches the whole decoded document; the loop returns at the
            // first TransXML whose code is "00", and every earlier failing element broadcasts its
            // own failure.
            NodeList nl = parser.getDomElement(transXML).getElementsByTagName("TransXML");
            for (int i = 0; i < nl.getLength(); i++) {
                Element elem = (Element) nl.item(i);
                String responseCode = parser.getValue(elem, "T3900");
                // For example, a TransXML holding only T3920 gets code "96" and is broadcast as a
                // failure with that T3920 text.
                if (responseCode.equals("")) {
                    responseCode = "96";
                }
                if (!parser.getValue(elem, "T3920").equals("")) {
                    errorMsg = parser.getValue(elem, "T3920");
                }

                if (responseCode.equals("00")) {
                    NodeList rows = elem.getElementsByTagName("T4237");
                    for (int j = 0; j < rows.getLength(); j++) {
                        // T4237 rows are found at any depth under this TransXML and added in
                        // document order; a "00" reply with no rows returns the empty list without
                        // any broadcast.
                        list.add(readRestaurant(parser, (Element) rows.item(j)));
                    }
                    return list;
                }
                sendFailed(responseCode, errorMsg);
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException and SocketTimeoutException are IOException subclasses, so
            // their clauses must come before the IOException one; each failure kind gets its own
            // negative code.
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
            // A null reply from HttpConnectAddSoap or a null document from getDomElement ends here
            // as -2.
            sendFailed("-2", null);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailed("-1", null);
        }
        // Also reached when the reply holds no TransXML element at all, and in that case nothing
        // is broadcast.
        return list;
    }

    private RestaurantItem readRestaurant(XMLParser parser, Element row) {
        RestaurantItem item = new RestaurantItem();
        item.setID(parser.getValue(row, "T423702"));
        item.setBrandID(parser.getValue(row, "T423716"));
        item.setName(parser.getKeyValue(row, "name"));
        item.setAddress(parser.getKeyValue(row, "address"));
        item.setBrandLogo(parser.getKeyValue(row, "brandLogo"));
        item.setEstimatedWaitingMinutes(parser.getKeyValue(row, "estimatedWaitingMinutes"));
        item.setWaitingCount(parser.getKeyValue(row, "waitingCount"));
        item.setWebBookingEnabled(parser.getKeyValue(row, "webBookingEnabled"));
        item.setWebWaitingEnabled(parser.getKeyValue(row, "webWaitingEnabled"));
        // Each T9900 pairs a key in T990001 with a value in T990002. Repeating keys, such as two
        // eatTime rows, each append one entry in document order, and other keys are skipped.
        NodeList kv = row.getElementsByTagName("T9900");
        for (int k = 0; k < kv.getLength(); k++) {
            Element e = (Element) kv.item(k);
            String key = parser.getValue(e, "T990001");
            if (key.equals("eatTime")) {
                item.getEatTimes().add(parser.getValue(e, "T990002"));
            } else if (key.equals("menu")) {
                item.getMenuImages().add(parser.getValue(e, "T990002"));
            }
        }
        return item;
    }

    /**
     * With a null msg the extra carries the fixed network-error text with the code in parentheses,
     * e.g. "(-11)" after a timeout; a non-null msg, even "", is sent unchanged.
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
