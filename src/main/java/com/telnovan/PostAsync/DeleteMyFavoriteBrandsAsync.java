/*
 * Sends a delete request to a remote SOAP service from a background thread and reports the outcome
 * as a broadcast Intent. The constructor stores the card number, login credentials and a brands
 * fragment built by the caller. doInBackground passes these to deleteMyFavoriteBrandsConnect,
 * which builds a tagged XML transaction, URL-encodes it into the SOAP body, strips the reply
 * envelope, URL-decodes the reply and parses it. A T3900 value of "00" sends the success action;
 * any other code, or any exception, sends API_RESPONSE_CODE_FAILED with code and message extras.
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.HttpConnectUtils;
import com.telnovan.ConnectUtils.XMLParser;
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

public class DeleteMyFavoriteBrandsAsync extends AsyncTask<String,Void,Void>{
	
	private Context mContext;
	
	private String cardNumber,loginID,loginPassword; 
	private String brands; 
	/**
	 * responseCode stays null until a TransXML element is read. errorMsg starts empty, so a
	 * failure reply without T3920 broadcasts an empty message.
	 */
	private String responseCode, errorMsg = "";

	public DeleteMyFavoriteBrandsAsync(Context mContext, String cardNumber,
			String loginID, String loginPassword,  String brands) {
		super();
		this.mContext = mContext;
		this.cardNumber = cardNumber;
		this.loginID = loginID;
		this.loginPassword = loginPassword;

		this.brands = brands;
	}

	/**
	 * Runs the whole round trip on the calling thread and never throws. Each outcome, success or
	 * failure, ends in at most one broadcast, and in none when mContext is null.
	 */
	private void deleteMyFavoriteBrandsConnect(Context mContext, 
			String cardNumber, String loginID, String loginPassword,  String brands) {
		try {

			String deviceToken = SharePreferencesUtility.getGcmRegisterid(mContext, SharedFunctions.mGcmRegisterid);
			String DEFAULT_ENCODING = "utf-8";
			String processCode = "390001";
			String t5509 = "A";

			// The fixed tags are concatenated in this order. The time and date tags are taken at
			// send time, and tag 4100 holds whatever ConnectData.getUDID returns for this context.
			String sendXml = ConnectData.xmlTag("0100", "0300") + ConnectData.xmlTag("0200",cardNumber) + 
		    		ConnectData.xmlTag("0230", "K") + ConnectData.xmlTag("0231", loginID) + ConnectData.xmlTag("0232", loginPassword) +
		    		ConnectData.xmlTag("0279", deviceToken) +		    		
		    		ConnectData.xmlTag("0300", processCode)  + ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) + 
		    		ConnectData.xmlTag("1300", ConnectData.getCurrentDateString()) + ConnectData.xmlTag("4100", ConnectData.getUDID(mContext)) + 
		    		ConnectData.xmlTag("4200", "24721268") + ConnectData.xmlTag("5509", t5509);

		    		// brands is appended unescaped after the fixed tags, so the caller must pass
		    		// ready-made tag markup. A null value appends the literal text "null".
		    		sendXml += brands;

		    		// The whole <Trans> payload is URL-encoded as UTF-8, so its angle brackets
		    		// travel as plain text inside receiveData rather than as nested XML.
		    		String parseXMlString = HttpConnectUtils.HttpConnectAddSoap(
		    				"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
		    				"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" +
		    				"<ChiefPosService xmlns=\"http://chiefpay.com/\"><receiveData>" + URLEncoder.encode("<Trans>" + sendXml + "</Trans>",DEFAULT_ENCODING) +
		    				"</receiveData></ChiefPosService></soap:Body></soap:Envelope>"
		    				);

		    		// strip the SOAP envelope around the result payload
		    		parseXMlString = parseXMlString.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
		    				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
		    				"<soap:Body><ChiefPosServiceResponse xmlns=\"http://chiefpay.com/\"><ChiefPosServiceResult>", "");

		    		// Both replace calls match only this exact text. A reply whose envelope
		    		// differs in attribute order or spacing keeps that envelope, and the parser
		    		// then sees it whole.
		    		parseXMlString = parseXMlString.replace("</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>", "");

		    		// Reverses the server's URL encoding. URLDecoder also turns '+' into a space,
		    		// and it throws IllegalArgumentException on a malformed '%' sequence, which
		    		// reaches the catch-all (-1).
		    		parseXMlString = URLDecoder.decode(parseXMlString,DEFAULT_ENCODING);

		    		XMLParser parser = new XMLParser();  
		    		Document doc = parser.getDomElement(parseXMlString); // getting DOM element 

		    		NodeList nl = doc.getElementsByTagName("TransXML");
		    		// looping through all TransXML nodes
		    		for (int i = 0; i < nl.getLength(); i++) {
		    			Element e = (Element) nl.item(i);

		    			// Each TransXML element overwrites responseCode, so with several elements
		    			// the last one decides the result. A missing or empty T3900 becomes "96".
		    			responseCode = parser.getValue(e, "T3900");

		    			if (responseCode == null || responseCode.equals("")) {
		    				responseCode = "96";
		    			}

		    			// Only a non-empty T3920 replaces errorMsg, so the last non-empty message
		    			// across all elements is kept.
		    			String errMsg = parser.getValue(e, "T3920");
		    			if (errMsg != null && !errMsg.equals("")) {
		    				errorMsg = errMsg;
		    			}

		    		}

		    		Intent intent = new Intent();
		    		// If the reply has no TransXML element, responseCode is still null here.
		    		// equals then throws NullPointerException, and the -2 branch reports it.
		    		if (responseCode.equals("00")) {
		    			intent.setAction("GET_DELETE_MY_FAVORITE_RETURN_BS");
		    			intent.putExtra("GetDeleteMyFavoriteStatus", responseCode);

		    		} else {
		    			intent.setAction("API_RESPONSE_CODE_FAILED");
		    			intent.putExtra("ApiResponseCode", responseCode);
		    			intent.putExtra("ApiResponseErrorMsg", errorMsg);
		    		}

		    		if (mContext == null) {
		    			return;
		    		} else {
		    			mContext.sendBroadcast(intent);
		    		}
		    	} catch (ClientProtocolException e) {
		    		// ClientProtocolException and SocketTimeoutException are both IOException
		    		// subclasses, so their catches must precede the IOException one. Each failure
		    		// path broadcasts a fixed message ending in its own code, here -10.
		    		e.printStackTrace();

		    		Intent intent = new Intent();
		    		intent.putExtra("ApiResponseCode", "-10");
		    		intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-10)");
		    		intent.setAction("API_RESPONSE_CODE_FAILED");
		    		if (mContext == null) {
		    			return;
		    		} else {
		    			mContext.sendBroadcast(intent);
		    		}

		    	} catch (SocketTimeoutException e) {
		    		e.printStackTrace();

		    		Intent intent = new Intent();
		    		intent.putExtra("ApiResponseCode", "-11");
		    		intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-11)");
		    		intent.setAction("API_RESPONSE_CODE_FAILED");
		    		if (mContext == null) {
		    			return;
		    		} else {
		    			mContext.sendBroadcast(intent);
		    		}

		    	} catch (NullPointerException e) {
		    		e.printStackTrace();

		    		Intent intent = new Intent();
		    		intent.putExtra("ApiResponseCode", "-2");
		    		intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-2)");
		    		intent.setAction("API_RESPONSE_CODE_FAILED");
		    		if (mContext == null) {
		    			return;
		    		} else {
		    			mContext.sendBroadcast(intent);
		    		}

		    	} catch (IOException e) {
		    		// Any other IOException, including UnsupportedEncodingException from the
		    		// encoder or decoder, reports -4.
		    		e.printStackTrace();

		    		Intent intent = new Intent();
		    		intent.putExtra("ApiResponseCode", "-4");
		    		intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-4)");
		    		intent.setAction("API_RESPONSE_CODE_FAILED");
		    		if (mContext == null) {
		    			return;
		    		} else {
		    			mContext.sendBroadcast(intent);
		    		}

		    	} catch (Exception e) {
		    		// Catches all remaining exceptions, such as IllegalArgumentException from
		    		// URLDecoder, and reports -1.
		    		e.printStackTrace();

		    		Intent intent = new Intent();
		    		intent.putExtra("ApiResponseCode", "-1");
		    		intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-1)");
		    		intent.setAction("API_RESPONSE_CODE_FAILED");
		    		if (mContext == null) {
		    			return;
		    		} else {
		    			mContext.sendBroadcast(intent);
		    		}
		    	}
	}

	@Override
	public Void doInBackground(String... params) {
		// params is ignored; every input comes from the constructor. The method returns null
		// because a Void result carries no value.
		deleteMyFavoriteBrandsConnect(mContext, 
				cardNumber, loginID, loginPassword,  brands);
		return null;
	}

}
