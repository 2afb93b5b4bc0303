/*
 * Sends a card number, logon password and new e-wallet password to a SOAP service on a background
 * thread. doInBackground passes the constructor's values to checkEWalletPasswordSettingConnect,
 * which builds tagged XML fields, URL-encodes them inside a SOAP envelope, posts it, strips the
 * expected envelope from the reply, URL-decodes it and reads the TransXML elements. The outcome
 * goes to the app mainly as a broadcast: GET_EWALLET_PASSWORD_ERROR_CODE carries the server's code
 * and message, and API_RESPONSE_CODE_FAILED carries a negative local code when an exception is
 * thrown. A 00 reply that has a card number overwrites the shared
 * MemberInfoData.dynamicEWalletCardNumber.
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

public class EWalletPasswordSettingAsync extends AsyncTask<String, Void, String> {
	private Context mContext;
	/**
	 * Set from the T3900 value of the last TransXML element; stays null when the reply has none,
	 * which selects the 96 fallback.
	 */
	private String responseCode;
	/**
	 * Starts empty and is replaced only by non-empty T3920 text, so the broadcast extra is never
	 * null.
	 */
	private String errorMsg = "";
	private String cardNumber;
	private String logonPassword;
	private String ewalletPassword;

	public EWalletPasswordSettingAsync(Context context, String cardNo, String loginPassword, String newPassword) {
		mContext = context;
		cardNumber = cardNo;
		logonPassword = loginPassword;
		ewalletPassword = newPassword;
	}

	@Override
	public String doInBackground(String... params) {
		// The execute() arguments in params are ignored; all input comes from the constructor.
		return checkEWalletPasswordSettingConnect(mContext, cardNumber, logonPassword, ewalletPassword);
	}

	private String checkEWalletPasswordSettingConnect(Context context, String cardNo, String loginPassword, String newPassword) {

		try {
			String mGcmRegisterid = SharePreferencesUtility.getGcmRegisterid(context, SharedFunctions.mGcmRegisterid);

			// Each xmlTag call puts one value under a numbered field code, and the fixed values
			// are sent exactly as written. Fields 1100 and 1200 both get the current time, 1300
			// gets the current date, and 4100 gets the device id from getUDID.
			String Transactions = ConnectData.xmlTag("0100", "0300") + 
					ConnectData.xmlTag("0200", cardNo) + 
					ConnectData.xmlTag("0230", "MP") +
					ConnectData.xmlTag("0232", loginPassword) +
					ConnectData.xmlTag("0279", mGcmRegisterid) +
					ConnectData.xmlTag("02C7", newPassword) +
					ConnectData.xmlTag("0300", "392022") + 
					ConnectData.xmlTag("1100", ConnectData.getCurrentTimeString()) +
					ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) + 
					ConnectData.xmlTag("1300", ConnectData.getCurrentDateString())	+ 
					ConnectData.xmlTag("4100", ConnectData.getUDID(context)) +
					ConnectData.xmlTag("4200", "24721268") + 
					ConnectData.xmlTag("5509", "A");

			String Trans = "<Trans>" + Transactions + "</Trans>";
			String soapData = "";
			
			// The whole <Trans> document is URL-encoded so that its angle brackets travel as text
			// inside receiveData rather than as nested SOAP elements.
			soapData = URLEncoder.encode(Trans, "utf-8");

			String requestSoap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
					+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><ChiefPosService xmlns=\"http://chiefpay.com/\"><receiveData>" + soapData + "</receiveData>" + "</ChiefPosService></soap:Body></soap:Envelope>";

			String soapString = HttpConnectUtils.HttpConnectAddSoap(requestSoap);
			// Only an exact match of the envelope prefix and suffix is removed. If the reply
			// differs by even one attribute or space, replace leaves the string unchanged.
			soapString = soapString.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
							+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
							+ "<ChiefPosServiceResponse xmlns=\"http://chiefpay.com/\"><ChiefPosServiceResult>", "");
			soapString = soapString.replace("</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>", "");
			// The result body is URL-encoded like the request, so it is decoded back to XML before
			// parsing.
			soapString = URLDecoder.decode(soapString, "utf-8");
			Document doc = null;
			XMLParser parser = new XMLParser();
			doc = parser.getDomElement(soapString); // getting DOM element

			NodeList nl = doc.getElementsByTagName("TransXML");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				responseCode = parser.getValue(e, "T3900");
				String errormsg = parser.getValue(e, "T3920");
				if (errormsg != null && !errormsg.equals("")) {
					errorMsg = errormsg;
				}
				// If getValue returned null for T3900, this equals call throws, and the
				// NullPointerException handler below reports -2.
				if (responseCode.equals("00")) {
					// Only a 00 code with a non-empty T0200 replaces the shared card number; any
					// other code leaves it as it was.
					String cardno= parser.getValue(e, "T0200");
					if (cardno != null && !cardno.equals("")) {
						MemberInfoData.dynamicEWalletCardNumber = cardno;
					}
				}
			}

			// Both branches send the same action. The else branch substitutes 96 when no code was
			// found, so receivers always get a non-empty code.
			if (responseCode != null && !responseCode.equals("")) {
				Intent intent = new Intent();
				intent.setAction("GET_EWALLET_PASSWORD_ERROR_CODE");
				intent.putExtra("ApiResponseErrorMsg", errorMsg);
				intent.putExtra("ApiResponseCode", responseCode);
				// With no context there is nowhere to broadcast, so the task returns null instead
				// of the code.
				if (context == null) { return null; }
				context.sendBroadcast(intent);
			} else {
				responseCode = "96";
				Intent intent = new Intent();
				intent.setAction("GET_EWALLET_PASSWORD_ERROR_CODE");
				intent.putExtra("ApiResponseErrorMsg", errorMsg);
				intent.putExtra("ApiResponseCode", responseCode);
				if (context == null) { return null; }
				context.sendBroadcast(intent);
			}
			return responseCode;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Intent intent = new Intent();
			// 連線失敗
			intent.putExtra("ApiResponseCode", "-10");
			intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-10)");
			intent.setAction("API_RESPONSE_CODE_FAILED");
			if (context == null) { return null; }
			context.sendBroadcast(intent);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			Intent intent = new Intent();
			// 連線失敗
			intent.putExtra("ApiResponseCode", "-11");
			intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-11)");
			intent.setAction("API_RESPONSE_CODE_FAILED");
			if (context == null) { return null; }
			context.sendBroadcast(intent);
		} catch (NullPointerException e) {
			e.printStackTrace();
			Intent intent = new Intent();
			intent.putExtra("ApiResponseCode", "-2");
			intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-2)");
			intent.setAction("API_RESPONSE_CODE_FAILED");
			if (context == null) { return null; }
			context.sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
			Intent intent = new Intent();
			// 連線失敗
			intent.putExtra("ApiResponseCode", "-4");
			intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-4)");
			intent.setAction("API_RESPONSE_CODE_FAILED");
			if (context == null) { return null; }
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent();
			intent.putExtra("ApiResponseCode", "-1");
			intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-1)");
			intent.setAction("API_RESPONSE_CODE_FAILED");
			if (context == null) { return null; }
			context.sendBroadcast(intent);
		}
		// Reached only after an exception handler runs, so every failure returns null. The code
		// for a failure is found only in the API_RESPONSE_CODE_FAILED broadcast.
		return null;
	}
}
