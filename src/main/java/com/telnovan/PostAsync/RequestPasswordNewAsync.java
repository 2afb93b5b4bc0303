/*
 * Sends a mobile number, certification code and new password to the server as a SOAP request on a
 * background thread, then broadcasts the server's response code and message. The constructor
 * stores the context and the three inputs. doInBackground passes them to requestPasswordConnect,
 * which builds the tagged XML body, URL-encodes it inside the SOAP envelope, strips and decodes
 * the reply, and fills responseCode and errorMsg. onPostExecute reports those fields on the same
 * action as RequestPasswordAsync, so the action alone does not say which task sent it. Exceptions
 * produce an extra failure broadcast carrying a negative code before onPostExecute runs.
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generic parameters are unused; inputs arrive through the constructor, and results are left in
 * fields for onPostExecute.
 */
public class RequestPasswordNewAsync extends AsyncTask<String, Void, Void> {

	/**
	 * Nullable; each sendBroadcast below is skipped when it is null.
	 */
	private Context mContext;

	// normal (login) data
	private String phoneNumber = "";
	private String certificationCode = "";
	private String newPassword = "";

	// response
	private String responseCode;
	/**
	 * Stays empty unless a TransXML element carries a non-empty T3920. responseCode, above it,
	 * stays null until an element is read.
	 */
	private String errorMsg = "";

	public RequestPasswordNewAsync(Context context, String numberString,
			String certificationCodeString, String newPasswordString) {
		mContext = context;

		phoneNumber = numberString;
		certificationCode = certificationCodeString;
		newPassword = newPasswordString;
	}

	/**
	 * Catches every exception itself, so doInBackground always returns normally, and onPostExecute
	 * always follows.
	 */
	private void requestPasswordConnect(Context context, String numberString,
			String certificationCodeString, String newPasswordString) {

		try {
			/**** start connect service *****/
			// -------------XML data area-------------
			String xmlBody = "";

			// 欄位 0100 = message type
			xmlBody += ConnectData.xmlTag("0100", "0300");

			// Fetched before the body is built but appended last as field 4100; the append calls
			// alone decide tag order.
			String udidString = ConnectData.getUDID(context);

			// The registration ID comes from shared preferences under the key
			// SharedFunctions.mGcmRegisterid and goes out as field 0279.
			String gcmRegisterID = SharePreferencesUtility
					.getGcmRegisterid(context, SharedFunctions.mGcmRegisterid);

			// 欄位 0203 = mobile number
			xmlBody += ConnectData.xmlTag("0203", numberString);

			// 欄位 0221 = certification code
			xmlBody += ConnectData.xmlTag("0221", certificationCodeString);

			// 欄位 0230 = login type
			xmlBody += ConnectData.xmlTag("0230", "F");

			// 欄位 0248 = new password
			xmlBody += ConnectData.xmlTag("0248", newPasswordString);

			// 欄位 0279 = gcm registration ID
			xmlBody += ConnectData.xmlTag("0279", gcmRegisterID);

			// 欄位 0300 = process code
			xmlBody += ConnectData.xmlTag("0300", "390001");

			// 欄位 1200 = client time
			xmlBody += ConnectData.xmlTag("1200",
					ConnectData.getCurrentTimeString());

			// 欄位 1300 = client date
			xmlBody += ConnectData.xmlTag("1300",
					ConnectData.getCurrentDateString());

			// 欄位 4100 = device id
			xmlBody += ConnectData.xmlTag("4100", udidString);

			// 欄位 4200 = shop id
			xmlBody += ConnectData.xmlTag("4200", "24721268");

			// The finished body is wrapped in <Trans>…</Trans> and URL-encoded whole, so markup
			// such as "<Trans>" becomes "%3CTrans%3E" and sits inside receiveData as plain text.
			xmlBody += ConnectData.xmlTag("5509", "A");

			// -----------XML data area end-------------

			// 執行連線
			String responseString = HttpConnectUtils.HttpConnectAddSoap(
					"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ChiefPosService xmlns=\"http://posservice.example/\"><receiveData>"
							+ URLEncoder.encode(
							"<Trans>" + xmlBody + "</Trans>", "utf-8")
							+ "</receiveData></ChiefPosService></soap:Body></soap:Envelope>");

			// strip the SOAP envelope, then decode the payload
			String resultString = responseString.replace(
					"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><ChiefPosServiceResponse xmlns=\"http://posservice.example/\"><ChiefPosServiceResult>",
					"");
			// The strip relies on an exact text match; any variation in the reply's envelope
			// leaves it in place for the decoder and parser.
			resultString = resultString.replace(
					"</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>",
					"");

			// Undoes the URL encoding so the payload is XML again, for example "%3CT3900%3E" back
			// to "<T3900>"; a "+" turns into a space.
			resultString = URLDecoder.decode(resultString, "utf-8");

			XMLParser parser = new XMLParser();
			// A null result from the parser makes this chained call throw NullPointerException,
			// which is reported through the -2 branch.
			NodeList nl = parser.getDomElement(resultString)
					.getElementsByTagName("TransXML");
			// Later TransXML elements overwrite responseCode, so the last one decides. An empty
			// list leaves responseCode null and errorMsg empty.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				// 取得 欄位 T3900 = Response code/狀態碼
				responseCode = parser.getValue(e, "T3900");

				// 取得 欄位 T3920 = Response message/回應文
				String responseMsg = parser.getValue(e, "T3920");

				// A blank message does not erase one stored by an earlier element.
				if (responseMsg != null && !responseMsg.equals("")) {
					errorMsg = responseMsg;
				}

				// 判斷是否有取得資料
				if (responseCode == null || responseCode.equals("")) {
					// Code 96 stands in for a missing or empty T3900, so a parsed reply never
					// yields a blank code.
					responseCode = "96";
				}
				Log.d("###", "responseCode = " + responseCode);

			}
		} catch (ClientProtocolException e) {
			// The two subclass clauses must stay above the IOException clause, since Java rejects
			// a subclass catch placed after its superclass.
			e.printStackTrace();
			/**** if got error -> broadcast failed *****/
			Intent failedIntent = new Intent();
			// Codes by clause: -10 protocol, -11 timeout, -2 null reference, -4 other I/O, -1 any
			// other exception; the same number appears in the message text.
			failedIntent.putExtra("ApiResponseCode", "-10");
			failedIntent
					.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-10)");
			failedIntent.setAction("API_RESPONSE_CODE_FAILED");
			/**** end connect service *****/
			if (context == null) {
				return;
			}
			context.sendBroadcast(failedIntent);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			/**** if got error -> broadcast failed *****/
			Intent failedIntent = new Intent();
			failedIntent.putExtra("ApiResponseCode", "-11");
			failedIntent
					.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-11)");
			failedIntent.setAction("API_RESPONSE_CODE_FAILED");
			/**** end connect service *****/
			if (context == null) {
				return;
			}
			context.sendBroadcast(failedIntent);
		} catch (NullPointerException e) {
			e.printStackTrace();
			/**** if got error -> broadcast failed *****/
			Intent failedIntent = new Intent();
			failedIntent.putExtra("ApiResponseCode", "-2");
			failedIntent
					.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-2)");
			failedIntent.setAction("API_RESPONSE_CODE_FAILED");
			/**** end connect service *****/
			if (context == null) {
				return;
			}
			context.sendBroadcast(failedIntent);
		} catch (IOException e) {
			e.printStackTrace();
			/**** if got error -> broadcast failed *****/
			Intent failedIntent = new Intent();
			failedIntent.putExtra("ApiResponseCode", "-4");
			failedIntent
					.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-4)");
			failedIntent.setAction("API_RESPONSE_CODE_FAILED");
			/**** end connect service *****/
			if (context == null) {
				return;
			}
			context.sendBroadcast(failedIntent);
		} catch (Exception e) {
			e.printStackTrace();
			/**** if got error -> broadcast failed *****/
			Intent failedIntent = new Intent();
			failedIntent.putExtra("ApiResponseCode", "-1");
			failedIntent
					.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-1)");
			failedIntent.setAction("API_RESPONSE_CODE_FAILED");
			/**** end connect service *****/
			if (context == null) {
				return;
			}
			context.sendBroadcast(failedIntent);
		}

	}

	@Override
	public Void doInBackground(String... params) {
		// The varargs params are ignored in favour of the constructor's values.
		requestPasswordConnect(mContext, phoneNumber, certificationCode,
				newPassword);
		return null;
	}

	/**
	 * Runs on the main thread after the worker finishes. After a failure broadcast it still fires,
	 * with ApiResponseCode null unless a TransXML element was read before the exception.
	 */
	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		Intent intent = new Intent();

		// Shared with RequestPasswordAsync; the broadcast carries the code and message for success
		// and error alike.
		intent.setAction("GET_REQUEST_PW_RESPONSE_CODE_BS");
		intent.putExtra("ApiResponseCode", responseCode);
		intent.putExtra("ApiResponseErrorMsg", errorMsg);
		if (mContext == null) {
			return;
		}
		mContext.sendBroadcast(intent);
	}

}
