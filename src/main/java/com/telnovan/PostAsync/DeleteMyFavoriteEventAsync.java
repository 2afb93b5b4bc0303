/*
 * Builds the same delete transaction as the brands task, but appends a caller-supplied event
 * fragment. It posts the transaction to a SOAP service on a background thread and announces the
 * result with a broadcast. doInBackground forwards the constructor's fields to
 * deleteMyFavoriteEventConnect. That method encodes the request, sends it, unwraps and decodes the
 * reply, and reads T3900 and T3920 from each TransXML element. On code "00" it broadcasts
 * GET_DELETE_MY_FAVORITE_RETURN_BS; otherwise, or after any exception, it broadcasts
 * API_RESPONSE_CODE_FAILED carrying a code and message.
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

public class DeleteMyFavoriteEventAsync extends AsyncTask<String,Void,Void>{
	
	private Context mContext;
	
	private String cardNumber,loginID,loginPassword; 
	private String eventTag; 
	/**
	 * Both fields are filled while the reply is parsed. errorMsg defaults to empty, so an
	 * unsuccessful reply without T3920 carries an empty ApiResponseErrorMsg.
	 */
	private String responseCode, errorMsg = "";

	public DeleteMyFavoriteEventAsync(Context mContext, String cardNumber,
			String loginID, String loginPassword, String eventTag) {
		super();
		this.mContext = mContext;
		this.cardNumber = cardNumber;
		this.loginID = loginID;
		this.loginPassword = loginPassword;

		this.eventTag = eventTag;
	}
	
	
	/**
	 * Blocking network call, meant to run off the main thread. Every exception is caught and
	 * turned into a failure broadcast, so callers only ever see broadcasts.
	 */
	private void deleteMyFavoriteEventConnect(Context mContext, 
			String cardNumber, String loginID, String loginPassword, String eventTag) {
		try {
			String deviceToken = SharePreferencesUtility.getGcmRegisterid(mContext, SharedFunctions.mGcmRegisterid);
			String DEFAULT_ENCODING = "utf-8";
			String processCode = "390001";
			String t5509 = "A";

			// The time and date tags are read when the request is built. Tag 0279 carries whatever
			// getGcmRegisterid returned from shared preferences.
			String sendXml = ConnectData.xmlTag("0100", "0300") + ConnectData.xmlTag("0200",cardNumber) + 
		    		ConnectData.xmlTag("0230", "K") + ConnectData.xmlTag("0231", loginID) + ConnectData.xmlTag("0232", loginPassword) +
		    		ConnectData.xmlTag("0279", deviceToken) +		    		
		    		ConnectData.xmlTag("0300", processCode)  + ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) + 
		    		ConnectData.xmlTag("1300", ConnectData.getCurrentDateString()) + ConnectData.xmlTag("4100", ConnectData.getUDID(mContext)) + 
		    		ConnectData.xmlTag("4200", "24721268") + ConnectData.xmlTag("5509", t5509);

		    		// eventTag goes in verbatim, with no escaping, after the fixed tags, so it
		    		// must already be well-formed tag markup. Passing null adds the text "null".
		    		sendXml += eventTag;

		    		// URL-encoding the <Trans> block keeps it as text inside receiveData, so the
		    		// SOAP XML stays valid whatever the payload holds.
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

		    		// The envelope strip is a literal string match. If the server's wrapper text
		    		// differs in any way, nothing is removed and the parser gets the full
		    		// envelope.
		    		parseXMlString = parseXMlString.replace("</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>", "");

		    		// Undoes the server's URL encoding. Because '+' decodes to a space and a bad
		    		// '%' escape throws IllegalArgumentException, malformed replies end in the -1
		    		// catch.
		    		parseXMlString = URLDecoder.decode(parseXMlString,DEFAULT_ENCODING);

		    		XMLParser parser = new XMLParser();  
		    		Document doc = parser.getDomElement(parseXMlString); // getting DOM element 

		    		NodeList nl = doc.getElementsByTagName("TransXML");
		    		// looping through all TransXML nodes
		    		for (int i = 0; i < nl.getLength(); i++) {
		    			Element e = (Element) nl.item(i);

		    			// When several TransXML elements arrive, the last one's T3900 wins. An
		    			// absent or empty value is replaced by "96".
		    			responseCode = parser.getValue(e, "T3900");

		    			if (responseCode == null || responseCode.equals("")) {
		    				responseCode = "96";
		    			}

		    			// errorMsg changes only for a non-empty T3920, so it holds the last
		    			// non-empty message seen.
		    			String errMsg = parser.getValue(e, "T3920");
		    			if (errMsg != null && !errMsg.equals("")) {
		    				errorMsg = errMsg;
		    			}

		    		}

		    		Intent intent = new Intent();
		    		// With no TransXML element in the reply, responseCode is still null, so this
		    		// call throws NullPointerException, and the -2 catch broadcasts instead.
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
		    		// These catches must stay ahead of the IOException catch, since both exception
		    		// types extend IOException. Each failure path broadcasts the same text with
		    		// its own code appended, here -10.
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
		    		// Remaining IOExceptions, such as UnsupportedEncodingException from the URL
		    		// coder, are reported as -4.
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
		    		// Catches every other exception, including IllegalArgumentException from
		    		// URLDecoder, and reports it as -1.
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
		// The varargs params are unused; the task works only from the values given to its
		// constructor, and it returns null as its Void result.
		deleteMyFavoriteEventConnect(mContext, 
				cardNumber, loginID, loginPassword, eventTag);
		return null;
	}

}
