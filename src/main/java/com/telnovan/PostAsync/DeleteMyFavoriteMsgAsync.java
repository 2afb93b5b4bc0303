/*
 * Performs the same SOAP delete transaction as the brands and event tasks, appending a
 * caller-supplied msg fragment instead. It runs the exchange in doInBackground and reports only
 * through broadcasts. deleteMyFavoriteMsgConnect assembles the tagged request, URL-encodes it into
 * the envelope, removes the reply wrapper by string replacement, decodes it and reads T3900 and
 * T3920 from each TransXML element. A "00" code yields GET_DELETE_MY_FAVORITE_RETURN_BS with the
 * code as an extra. Other codes and every caught exception yield API_RESPONSE_CODE_FAILED with
 * ApiResponseCode and ApiResponseErrorMsg.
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

public class DeleteMyFavoriteMsgAsync extends AsyncTask<String,Void,Void>{
	
	private Context mContext;
	
	private String cardNumber,loginID,loginPassword; 
	private String msg; 
	/**
	 * These fields hold the outcome of reply parsing. errorMsg begins as an empty string, which is
	 * sent as the message when the reply lacks T3920.
	 */
	private String responseCode, errorMsg = "";

	public DeleteMyFavoriteMsgAsync(Context mContext, String cardNumber,
			String loginID, String loginPassword, String msg) {
		super();
		this.mContext = mContext;
		this.cardNumber = cardNumber;
		this.loginID = loginID;
		this.loginPassword = loginPassword;

		this.msg = msg;
	}
	/**
	 * Does blocking I/O, so it must run on a worker thread. Exceptions never escape; each one
	 * becomes a failure broadcast, and no broadcast is sent when mContext is null.
	 */
	private void deleteMyFavoriteMsgConnect(Context mContext, 
			String cardNumber, String loginID, String loginPassword, String msg) {
		try {
			String deviceToken = SharePreferencesUtility.getGcmRegisterid(mContext, SharedFunctions.mGcmRegisterid);
			String DEFAULT_ENCODING = "utf-8";
			String processCode = "390001";
			String t5509 = "A";

			// Tag 0100 is fixed to "0300", and tag 1200 and tag 1300 are stamped with the current
			// time and date while the string is built.
			String sendXml = ConnectData.xmlTag("0100", "0300") + ConnectData.xmlTag("0200",cardNumber) + 
		    		ConnectData.xmlTag("0230", "K") + ConnectData.xmlTag("0231", loginID) + ConnectData.xmlTag("0232", loginPassword) +
		    		ConnectData.xmlTag("0279", deviceToken) +		    		
		    		ConnectData.xmlTag("0300", processCode)  + ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) + 
		    		ConnectData.xmlTag("1300", ConnectData.getCurrentDateString()) + ConnectData.xmlTag("4100", ConnectData.getUDID(mContext)) + 
		    		ConnectData.xmlTag("4200", "24721268") + ConnectData.xmlTag("5509", t5509);

		    		// msg is concatenated raw after tag 5509, so the caller supplies preformatted
		    		// tag markup. A null msg appends "null".
		    		sendXml += msg;

		    		// The transaction is URL-encoded in UTF-8 before it is embedded, so the server
		    		// receives it as escaped text within receiveData.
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

		    		// Removal works only if the reply's prefix and suffix match these literals
		    		// character for character. Otherwise the wrapper stays and is passed to the
		    		// parser unchanged.
		    		parseXMlString = parseXMlString.replace("</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>", "");

		    		// Decoding maps '+' to a space. A malformed percent escape raises
		    		// IllegalArgumentException, which is handled by the generic catch as -1.
		    		parseXMlString = URLDecoder.decode(parseXMlString,DEFAULT_ENCODING);

		    		XMLParser parser = new XMLParser();  
		    		Document doc = parser.getDomElement(parseXMlString); // getting DOM element 

		    		NodeList nl = doc.getElementsByTagName("TransXML");
		    		// looping through all TransXML nodes
		    		for (int i = 0; i < nl.getLength(); i++) {
		    			Element e = (Element) nl.item(i);

		    			// Each TransXML element overwrites responseCode, so the final element
		    			// determines the outcome. An empty or missing T3900 is turned into "96".
		    			responseCode = parser.getValue(e, "T3900");

		    			if (responseCode == null || responseCode.equals("")) {
		    				responseCode = "96";
		    			}

		    			// Keeps the most recent non-empty T3920; empty values leave the earlier
		    			// message in place.
		    			String errMsg = parser.getValue(e, "T3920");
		    			if (errMsg != null && !errMsg.equals("")) {
		    				errorMsg = errMsg;
		    			}

		    		}

		    		Intent intent = new Intent();
		    		// A reply without any TransXML element leaves responseCode null, so equals
		    		// throws NullPointerException and the -2 handler sends the failure broadcast.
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
		    		// This catch and the SocketTimeoutException one must come before the
		    		// IOException catch, because both types are IOException subclasses. Each
		    		// handler appends its own code, here -10, to the same message text.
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
		    		// Catches other I/O failures, such as UnsupportedEncodingException from
		    		// URLEncoder or URLDecoder, and reports -4.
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
		    		// Final fallback for any other exception, for example IllegalArgumentException
		    		// raised while decoding, and reports -1.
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
		// The execute arguments are not read; the request uses only the constructor fields, and
		// the method returns null for its Void result.
		deleteMyFavoriteMsgConnect(mContext, 
				cardNumber, loginID, loginPassword, msg);
		return null;
	}

}
