/*
 * Fetches the discount coupons a member holds, filtered by a coupon type, and maps each reply row
 * to a DiscountCouponItem. The request carries card number, password and a key/value block naming
 * the type, sent URL-encoded inside a SOAP body. The reply is unwrapped, decoded and scanned for
 * TransXML elements; the first "00" element yields the list. Failure codes and exceptions become
 * API_RESPONSE_CODE_FAILED broadcasts through sendFailed.
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.HttpConnectUtils;
import com.telnovan.ConnectUtils.XMLParser;
import com.telnovan.InfoItem.DiscountCouponItem;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Discount coupons the member holds, processing code 247130 with KV couponType (e.g. "N"). Reply
 * rows T5549{T554901 id, 02 use-by, 07 type, 08 description, 09 image, 38 give Y/N, 50 redeem
 * option: S counter, O online}. Never returns null; empty on failure.
 */
public class DiscountCouponInquiryAsync extends AsyncTask<String, Void, ArrayList<DiscountCouponItem>> {

    private Context mContext;
    private String cardNumber, logonPassword, couponType;
    /**
     * Last non-empty T3920 seen; a later failing element without one reuses it.
     */
    private String errorMsg = "";

    public DiscountCouponInquiryAsync(Context mContext, String cardNumber, String logonPassword, String couponType) {
        this.mContext = mContext;
        this.cardNumber = cardNumber;
        this.logonPassword = logonPassword;
        this.couponType = couponType;
    }

    @Override
    public ArrayList<DiscountCouponItem> doInBackground(String... params) {
        // Created before the try so every path returns the same list. An empty list can mean no
        // coupons or a failure; the broadcast is the only difference.
        ArrayList<DiscountCouponItem> couponList = new ArrayList<DiscountCouponItem>();
        try {
            // Under 9900, 990001 carries the literal key name "couponType" and 990002 the
            // constructor's value, so changing the filter means changing only couponType.
            String transXML = ConnectData.xmlTag("0100", "0300") +
                    ConnectData.xmlTag("0200", cardNumber) +
                    ConnectData.xmlTag("0232", logonPassword) +
                    ConnectData.xmlTag("0300", "247130") +
                    ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) +
                    ConnectData.xmlTag("1300", ConnectData.getCurrentDateString()) +
                    ConnectData.xmlTag("4100", ConnectData.getUDID(mContext)) +
                    ConnectData.xmlTag("4200", "24721268") +
                    ConnectData.xmlTag("5509", "A") +
                    ConnectData.xmlTag("9900", ConnectData.xmlTag("990001", "couponType") + ConnectData.xmlTag("990002", couponType));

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
            // A reply with no TransXML element skips the loop and returns the empty list with no
            // broadcast.
            NodeList nl = parser.getDomElement(transXML).getElementsByTagName("TransXML");
            for (int i = 0; i < nl.getLength(); i++) {
                Element elem = (Element) nl.item(i);
                String responseCode = parser.getValue(elem, "T3900");
                if (responseCode.equals("")) {
                    // A missing T3900 becomes "96", so such an element is treated as a failure.
                    responseCode = "96";
                }
                if (!parser.getValue(elem, "T3920").equals("")) {
                    errorMsg = parser.getValue(elem, "T3920");
                }

                if (responseCode.equals("00")) {
                    // getElementsByTagName searches all descendants of this element, so every
                    // T5549 row becomes one item, in document order.
                    NodeList rows = elem.getElementsByTagName("T5549");
                    for (int j = 0; j < rows.getLength(); j++) {
                        Element row = (Element) rows.item(j);
                        DiscountCouponItem item = new DiscountCouponItem();
                        // Setters mirror tag names one to one, so adding a field means one more
                        // getValue and setter pair here plus the matching setter on
                        // DiscountCouponItem.
                        item.setT554901(parser.getValue(row, "T554901"));
                        item.setT554902(parser.getValue(row, "T554902"));
                        item.setT554907(parser.getValue(row, "T554907"));
                        item.setT554908(parser.getValue(row, "T554908"));
                        item.setT554909(parser.getValue(row, "T554909"));
                        item.setT554938(parser.getValue(row, "T554938"));
                        item.setT554950(parser.getValue(row, "T554950"));
                        couponList.add(item);
                    }
                    // Success returns even with zero rows, and no broadcast is sent in that case.
                    return couponList;
                }
                // The failure is broadcast and the next TransXML element is tried, so a later "00"
                // element can still return coupons.
                sendFailed(responseCode, errorMsg);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // The two IOException subclasses must precede the IOException catch or they would be
            // unreachable; each maps to its own negative code.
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
        return couponList;
    }

    private void sendFailed(String code, String msg) {
        Intent intent = new Intent();
        intent.setAction("API_RESPONSE_CODE_FAILED");
        intent.putExtra("ApiResponseCode", code);
        // errorMsg is "" rather than null when no T3920 arrived, so such a broadcast carries an
        // empty message, not the default text.
        intent.putExtra("ApiResponseErrorMsg", msg != null ? msg : "網路發生錯誤，請稍後再試。(" + code + ")");
        if (mContext != null) {
            mContext.sendBroadcast(intent);
        }
    }
}
