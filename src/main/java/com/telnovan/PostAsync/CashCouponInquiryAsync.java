/*
 * Runs one wallet request off the main thread. The mode selects listing or record lookup, and an
 * optional wallet adds its type and name as two key/value entries. The request and reply use the
 * same SOAP wrapping, exact-text envelope removal, URL decoding and XML parsing as
 * CardDataInquiryAsync. Each T5538 row of the first "00" reply then becomes a Wallet. Failing
 * codes and exceptions broadcast API_RESPONSE_CODE_FAILED with a code and a message.
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.HttpConnectUtils;
import com.telnovan.ConnectUtils.XMLParser;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.custom_object.Wallet;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Cash coupons (wallets) of the member, processing code 392040: T0230 "L" lists the wallets, "O"
 * / "U" the obtain / usage records of one wallet (KV type, name). Reply rows T5538{T553802 type,
 * 03 start, 04 use-by, 05 redeemed money, 06 topup, 07 redeemed, 08 balance, 09 redeemed points,
 * 14 name, 15 detail}, amounts in hundredths. Never returns null; empty on failure.
 */
public class CashCouponInquiryAsync extends AsyncTask<String, Void, ArrayList<Wallet>> {

    private Context mContext;
    private String cardNumber, logonPassword, mode;
    /**
     * Null for a plain list. When set, its type and name pick the wallet whose records are asked
     * for.
     */
    private Wallet wallet;
    /**
     * Holds the last non-empty T3920 text seen. Because it starts empty, a failing code without
     * T3920 is broadcast with empty text.
     */
    private String errorMsg = "";

    public CashCouponInquiryAsync(Context mContext, String cardNumber, String logonPassword, String mode, Wallet wallet) {
        this.mContext = mContext;
        this.cardNumber = cardNumber;
        this.logonPassword = logonPassword;
        this.mode = mode;
        this.wallet = wallet;
    }

    @Override
    public ArrayList<Wallet> doInBackground(String... params) {
        // Created first so every path returns this same, possibly empty, list.
        ArrayList<Wallet> walletList = new ArrayList<Wallet>();
        try {
            // mode goes into 0230 as given; nothing here checks it, so any value is sent
            // unchanged.
            String transXML = ConnectData.xmlTag("0100", "0300") +
                    ConnectData.xmlTag("0200", cardNumber) +
                    ConnectData.xmlTag("0230", mode) +
                    ConnectData.xmlTag("0232", logonPassword) +
                    ConnectData.xmlTag("0300", "392040") +
                    ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) +
                    ConnectData.xmlTag("1300", ConnectData.getCurrentDateString()) +
                    ConnectData.xmlTag("4100", ConnectData.getUDID(mContext)) +
                    ConnectData.xmlTag("4200", "24721268") +
                    ConnectData.xmlTag("5509", "A");
            // Each extra is a 9900 entry holding a key in 990001 and a value in 990002. For
            // example, a wallet of type T and name N adds the pairs type=T and name=N.
            if (wallet != null) {
                transXML += ConnectData.xmlTag("9900", ConnectData.xmlTag("990001", "type") + ConnectData.xmlTag("990002", wallet.getType())) +
                        ConnectData.xmlTag("9900", ConnectData.xmlTag("990001", "name") + ConnectData.xmlTag("990002", wallet.getName()));
            }

            String postString = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ChiefPosService xmlns=\"http://chiefpay.com/\"><receiveData>" +
                    URLEncoder.encode("<Trans>" + transXML + "</Trans>", "utf-8") +
                    "</receiveData></ChiefPosService></soap:Body></soap:Envelope>";
            transXML = HttpConnectUtils.HttpConnectAddSoap(postString);
            // strip the SOAP envelope, then decode the payload
            transXML = transXML.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><ChiefPosServiceResponse xmlns=\"http://chiefpay.com/\"><ChiefPosServiceResult>", "");
            // Both replace calls need the reply text to match exactly, attribute order included;
            // otherwise the envelope text stays in what gets decoded and parsed.
            transXML = transXML.replace("</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>", "");
            transXML = URLDecoder.decode(transXML, "utf-8");

            XMLParser parser = new XMLParser();
            NodeList nl = parser.getDomElement(transXML).getElementsByTagName("TransXML");
            // TransXML elements are handled in turn. The first one with code "00" returns, and
            // each failing one before it broadcasts its own failure.
            for (int i = 0; i < nl.getLength(); i++) {
                Element elem = (Element) nl.item(i);
                String responseCode = parser.getValue(elem, "T3900");
                // A missing code counts as "96", so it never equals "00" and always ends in a
                // failure broadcast.
                if (responseCode.equals("")) {
                    responseCode = "96";
                }
                // Across several elements, errorMsg keeps the last non-empty T3920.
                if (!parser.getValue(elem, "T3920").equals("")) {
                    errorMsg = parser.getValue(elem, "T3920");
                }

                if (responseCode.equals("00")) {
                    // Only this element's T5538 rows are read, in document order. Zero rows return
                    // an empty list with no broadcast.
                    NodeList rows = elem.getElementsByTagName("T5538");
                    for (int j = 0; j < rows.getLength(); j++) {
                        Element row = (Element) rows.item(j);
                        Wallet item = new Wallet();
                        item.setType(parser.getValue(row, "T553802"));
                        item.setWalletStartDate(parser.getValue(row, "T553803"));
                        item.setDate(parser.getValue(row, "T553804"));
                        // The five amount fields go through StringParser.formatTheNumber, while
                        // dates, type, name and detail are kept exactly as sent.
                        item.setRedeemed_money(StringParser.formatTheNumber(parser.getValue(row, "T553805")));
                        item.setTopup_qty(StringParser.formatTheNumber(parser.getValue(row, "T553806")));
                        item.setRedeem_qty(StringParser.formatTheNumber(parser.getValue(row, "T553807")));
                        item.setBalance(StringParser.formatTheNumber(parser.getValue(row, "T553808")));
                        item.setRedeemed_point(StringParser.formatTheNumber(parser.getValue(row, "T553809")));
                        item.setName(parser.getValue(row, "T553814"));
                        item.setDetail(parser.getValue(row, "T553815"));
                        walletList.add(item);
                    }
                    return walletList;
                }
                sendFailed(responseCode, errorMsg);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            sendFailed("-10", null);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            sendFailed("-11", null);
        } catch (IOException e) {
            e.printStackTrace();
            sendFailed("-4", null);
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in building, posting or parsing maps to -2; anything
            // not caught above maps to -1.
            e.printStackTrace();
            sendFailed("-2", null);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailed("-1", null);
        }
        // Reached after any failure. It is also reached when the reply has no TransXML element,
        // which returns an empty list with no broadcast.
        return walletList;
    }

    /**
     * With a null message, the broadcast carries a fixed network-error text ending in the code in
     * parentheses, for example (-4). A null context skips the broadcast.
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
