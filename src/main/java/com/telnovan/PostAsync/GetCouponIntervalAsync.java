/*
 * Fetches a card's coupon list from a SOAP service on a worker thread and returns it as
 * ChooseNotFreeDiscountCouponItem objects. The request carries the card number and logon password
 * along with time, date and device fields. The reply is URL-decoded, stripped of its envelope and
 * parsed for TransXML nodes. The first node whose T3900 code is 00 yields the list, built from its
 * T5549 entries. Every failing node before it, and every caught exception, is reported as an
 * API_RESPONSE_CODE_FAILED broadcast, and in those cases the result is null.
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.HttpConnectUtils;
import com.telnovan.ConnectUtils.XMLParser;
import com.telnovan.InfoItem.ChooseNotFreeDiscountCouponItem;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetCouponIntervalAsync extends AsyncTask<String, Void, ArrayList> {

    private String cardNumber, logonPassword;
    private Context mContext;
    /**
     * Keeps the last non-empty T3920 text across nodes. An empty or missing T3920 leaves the
     * earlier value, and the field is still empty if no node has sent one.
     */
    private String errorMsg = "";

    public GetCouponIntervalAsync(Context mContext, String cardNumber, String logonPassword){
        this.mContext = mContext;
        this.cardNumber = cardNumber;
        this.logonPassword = logonPassword;
    }

    /**
     * Returns the coupon list, possibly empty, on a 00 reply. Returns null when no node succeeds,
     * when the reply has no TransXML node, or when any exception is caught.
     */
    private ArrayList<ChooseNotFreeDiscountCouponItem> getCouponIntervalAsyncConnect(Context mContext, String cardNumber, String logonPassword) {
        try {
            String transXML;

            transXML = ConnectData.xmlTag("0100", "0100") +
                    ConnectData.xmlTag("0200", cardNumber) +
                    ConnectData.xmlTag("0232", logonPassword) +
                    ConnectData.xmlTag("0300", "247103") +
                    ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) +
                    ConnectData.xmlTag("1300", ConnectData.getCurrentDateString()) +
                    ConnectData.xmlTag("4100", ConnectData.getUDID(mContext)) +
                    ConnectData.xmlTag("4200", "24721268") +
                    ConnectData.xmlTag("4221", "APP") +
                    ConnectData.xmlTag("5509", "A");

            // The Trans payload is URL-encoded so it is carried as text inside receiveData rather
            // than as SOAP child elements.
            String postString = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ChiefPosService xmlns=\"http://chiefpay.com/\"><receiveData>" +
                    URLEncoder.encode("<Trans>" + transXML + "</Trans>", "utf-8") +
                    "</receiveData></ChiefPosService></soap:Body></soap:Envelope>";
            transXML = HttpConnectUtils.HttpConnectAddSoap(postString);
            // Decoding reverses the encoding of the embedded result so the parser sees markup
            // again.
            transXML = URLDecoder.decode(transXML, "utf-8");
            // strip the SOAP envelope around the result
            transXML = transXML.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><ChiefPosServiceResponse xmlns=\"http://chiefpay.com/\"><ChiefPosServiceResult>", "");
            // String.replace removes only exact matches, so an envelope with different attribute
            // order or spacing stays in the text.
            transXML = transXML.replace("</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>", "");

            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(transXML); // getting DOM element
            NodeList nl = doc.getElementsByTagName("TransXML");
            ArrayList<ChooseNotFreeDiscountCouponItem> mServerCouponList = new ArrayList<ChooseNotFreeDiscountCouponItem>();

            for (int i = 0; i < nl.getLength(); i++) {
                Element elem = (Element) nl.item(i);

                // A missing or empty T3900 is treated as 96, which fails the 00 check below.
                String responseCode = parser.getValue(elem, "T3900");
                if (responseCode == null) {
                    responseCode = "96";
                } else if (responseCode.equals("")) {
                    responseCode = "96";
                }

                String errMsg = parser.getValue(elem, "T3920");
                if (errMsg == null) {

                } else if (errMsg.equals("")) {

                } else {
                    errorMsg = errMsg;
                }

                // A 00 node ends the loop at once, so later nodes are never read.
                if(responseCode.equals("00")) {
                    // getElementsByTagName searches all descendants of this node, so nested T5549
                    // elements are counted too.
                    NodeList coupons = elem.getElementsByTagName("T5549");

                    if(coupons.getLength() > 0) {
                        for(int j = 0; j < coupons.getLength(); j++) {
                            ChooseNotFreeDiscountCouponItem item = new ChooseNotFreeDiscountCouponItem();
                            // The same index j is passed to getChildValue for all five tags; with
                            // three T5549 entries the loop runs j = 0, 1, 2 and adds three items.
                            String expDate = parser.getChildValue(elem, "T554902", j);
                            String imgUrl = parser.getChildValue(elem, "T554910", j);
                            String title = parser.getChildValue(elem, "T554913", j);
                            String pointTitle = parser.getChildValue(elem, "T554922", j);
                            String counter = parser.getChildValue(elem, "T554937", j);

                            item.setExpDate(expDate);
                            item.setImgUrl(imgUrl);
                            item.setCouponTitle(title);
                            item.setPointTitle(pointTitle);
                            item.setCounter(counter);
                            mServerCouponList.add(item);
                        }
                    }
                    // An empty list is still returned when the success reply holds no T5549
                    // entries.
                    return mServerCouponList;
                }else{
                    // A failing node broadcasts its code with the current errorMsg, and the loop
                    // then moves on to the next node.
                    Intent intent = new Intent();
                    intent.setAction("API_RESPONSE_CODE_FAILED");
                    intent.putExtra("ApiResponseCode", responseCode);
                    intent.putExtra("ApiResponseErrorMsg", errorMsg);
                    // Without a context this returns null straight away, without checking any
                    // later nodes.
                    if(mContext == null) return null;
                    mContext.sendBroadcast(intent);
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Intent intent = new Intent();

            intent.putExtra("ApiResponseCode", "-10");
            intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-10)");
            intent.setAction("API_RESPONSE_CODE_FAILED");
            if(mContext == null) return null;
            mContext.sendBroadcast(intent);
        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            Intent intent = new Intent();

            intent.putExtra("ApiResponseCode", "-11");
            intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-11)");
            intent.setAction("API_RESPONSE_CODE_FAILED");
            if(mContext == null) return null;
            mContext.sendBroadcast(intent);
        }
        catch (IOException e) {
            e.printStackTrace();
            Intent intent = new Intent();

            intent.putExtra("ApiResponseCode", "-4");
            intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-4)");
            intent.setAction("API_RESPONSE_CODE_FAILED");
            if(mContext == null) return null;
            mContext.sendBroadcast(intent);
        }
        catch (NullPointerException e){
            e.printStackTrace();
            Intent intent = new Intent();

            intent.putExtra("ApiResponseCode", "-2");
            intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-2)");
            intent.setAction("API_RESPONSE_CODE_FAILED");
            if(mContext == null) return null;
            mContext.sendBroadcast(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();

            intent.putExtra("ApiResponseCode", "-1");
            intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-1)");
            intent.setAction("API_RESPONSE_CODE_FAILED");
            if(mContext == null) return null;
            mContext.sendBroadcast(intent);

        }
        // Reached when the loop ends with no 00 node, including a reply with no TransXML node, or
        // after a catch has broadcast its failure.
        return null;
    }

    @Override
    public ArrayList doInBackground(String... params) {
        // params are ignored; the list or null goes back to AsyncTask as the task's result.
        return getCouponIntervalAsyncConnect(mContext, cardNumber, logonPassword);
    }


}
