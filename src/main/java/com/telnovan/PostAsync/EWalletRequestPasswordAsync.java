/*
 * Sends a card number, logon password, phone number, certification code and new password to the
 * same SOAP service on a background thread. doInBackground hands the constructor's values to
 * checkEWalletRequestPasswordConnect, which builds the tagged fields, URL-encodes them into a SOAP
 * envelope, posts it, strips and decodes the reply, and reads each TransXML element. Results go
 * out as broadcasts, and the success action is the same GET_EWALLET_PASSWORD_ERROR_CODE that
 * EWalletPasswordSettingAsync uses, so a receiver cannot tell from the action which task replied.
 * A 00 reply with a card number overwrites MemberInfoData.dynamicEWalletCardNumber.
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

public class EWalletRequestPasswordAsync extends AsyncTask<String, Void, String> {
	private Context mContext;
	/**
	 * Holds the T3900 value of the last TransXML element read; null when the reply contains none.
	 */
	private String responseCode;
	/**
	 * Initialised to empty so that a reply without T3920 text still broadcasts an empty message
	 * rather than null.
	 */
	private String errorMsg = "";
	private String cardNumber;
	private String logonPassword;
	private String phone;
	private String certificationCode;
	private String newPassword;

	public EWalletRequestPasswordAsync(Context context, String cardNo, String loginPassword, String phoneNum, String certiCode, String reNewPassword) {
		mContext = context;
		cardNumber = cardNo;
		logonPassword = loginPassword;
		phone = phoneNum;
		certificationCode = certiCode;
		newPassword = reNewPassword;
	}

	@Override
	public String doInBackground(String... params) {
		// The params passed to execute() are not used; the six constructor values drive the
		// request.
		return checkEWalletRequestPasswordConnect(mContext, cardNumber, logonPassword, phone, certificationCode, newPassword);
	}

	private String checkEWalletRequestPasswordConnect(Context context, String cardNo, String loginPassword, String phoneNum, String certiCode, String reNewPassword) {

		try {
			String mGcmRegisterid = SharePreferencesUtility.getGcmRegisterid(context, SharedFunctions.mGcmRegisterid);

			// Unlike the password-setting request, this one also sends the phone number (0203) and
			// the certification code (0221), uses F for 0230, and puts the new password under
			// 0248. The remaining tags and fixed values match the other task.
			String Transactions = ConnectData.xmlTag("0100", "0300") + 
					ConnectData.xmlTag("0200", cardNo) + 
					ConnectData.xmlTag("0203", phoneNum) +
					ConnectData.xmlTag("0221", certiCode) +
					ConnectData.xmlTag("0230", "F") +
					ConnectData.xmlTag("0232", loginPassword) + 
					ConnectData.xmlTag("0248", reNewPassword) +
					ConnectData.xmlTag("0279", mGcmRegisterid) +
					ConnectData.xmlTag("0300", "392022") + 
					ConnectData.xmlTag("1100", ConnectData.getCurrentTimeString()) +
					ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString()) + 
					ConnectData.xmlTag("1300", ConnectData.getCurrentDateString())	+ 
					ConnectData.xmlTag("4100", ConnectData.getUDID(context)) +
					ConnectData.xmlTag("4200", "24721268") + 
					ConnectData.xmlTag("5509", "A");

			String Trans = "<Trans>" + Transactions + "</Trans>";
			String soapData = "";
			
			// Encoding turns the inner XML into plain text, so it does not break the outer
			// envelope's markup.
			soapData = URLEncoder.encode(Trans, "utf-8");

			String requestSoap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
					+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><ChiefPosService xmlns=\"http://chiefpay.com/\"><receiveData>" + soapData + "</receiveData>" + "</ChiefPosService></soap:Body></soap:Envelope>";

			String soapString = HttpConnectUtils.HttpConnectAddSoap(requestSoap);
			// The prefix and suffix strings must match the server's reply character for character;
			// otherwise nothing is stripped and the full envelope goes on to decoding and parsing.
			soapString = soapString.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
					+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
					+ "<ChiefPosServiceResponse xmlns=\"http://chiefpay.com/\"><ChiefPosServiceResult>", "");
			soapString = soapString.replace("</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>", "");
			// Decodes the URL-encoded result body back to XML before it is handed to the parser.
			soapString = URLDecoder.decode(soapString, "utf-8");
			
			Document doc = null;
			XMLParser parser = new XMLParser();
			doc = parser.getDomElement(soapString); // getting DOM element

			NodeList nl = doc.getElementsByTagName("TransXML");
			// Each element overwrites responseCode, so with several elements the last one decides.
			// With zero elements, the loop is skipped and the 96 branch below runs.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				responseCode = parser.getValue(e, "T3900");
				String errormsg = parser.getValue(e, "T3920");
				if (errormsg != null && !errormsg.equals("")) {
					errorMsg = errormsg;
				}
				// A null T3900 makes this call throw, and the NullPointerException handler below
				// turns that into code -2.
				if (responseCode.equals("00")) {
					String cardno= parser.getValue(e, "T0200");
					if (cardno != null && !cardno.equals("")) {
						MemberInfoData.dynamicEWalletCardNumber = cardno;
					}
				}
			}

			// When no code came back, 96 is used in its place, so the broadcast and the return
			// value both carry a code.
			if (responseCode != null && !responseCode.equals("")) {
				Intent intent = new Intent();
				intent.setAction("GET_EWALLET_PASSWORD_ERROR_CODE");
				intent.putExtra("ApiResponseErrorMsg", errorMsg);
				intent.putExtra("ApiResponseCode", responseCode);
				// Without a context the broadcast cannot be sent, so null is returned even though
				// the server replied.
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
		// Only exception paths reach this line, so a null result always means a failure broadcast
		// was sent or no context was available.
		return null;
	}
}
