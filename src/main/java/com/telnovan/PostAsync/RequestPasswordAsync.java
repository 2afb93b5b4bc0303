/*
 * Submits a mobile number and login ID to the server as a SOAP request on a background thread and
 * reports the outcome through broadcasts. The constructor stores the context and inputs.
 * doInBackground hands them to requestPasswordConnect, which builds a tagged XML body, URL-encodes
 * it into the SOAP envelope, unwraps and decodes the reply, and fills responseCode and errorMsg.
 * onPostExecute then broadcasts those two fields from the main thread. If the request throws, a
 * separate failure intent with a negative code is broadcast first, and onPostExecute still sends
 * its own broadcast afterwards.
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
 * The AsyncTask parameter and result types are not used: inputs come from the constructor, and
 * results come back through the responseCode and errorMsg fields that onPostExecute reads.
 */
public class RequestPasswordAsync extends AsyncTask<String, Void, Void> {

	/**
	 * May be null; every broadcast site checks it and skips sending when it is.
	 */
	private Context mContext;

	// normal (login) data
	private String phoneNumber = "";
	private String loginID = "";

	// response
	private String responseCode;
	/**
	 * Starts empty and is replaced only by a non-empty T3920 value. responseCode, declared above,
	 * stays null until a TransXML element is parsed.
	 */
	private String errorMsg = "";

	public RequestPasswordAsync(Context context, String numberString,
			String loginIDString) {
		mContext = context;

		phoneNumber = numberString;
		loginID = loginIDString;

	}

	/**
	 * Runs on the worker thread and never lets an exception out. Each exception is turned into a
	 * failure broadcast whose code names the kind of failure, and the fields keep whatever was set
	 * before the throw.
	 */
	private void requestPasswordConnect(Context context, String numberString,
			String loginIDString) {

		try {
			/**** start connect service *****/
			// -------------XML data area-------------
			String xmlBody = "";

			// 欄位 0100 = message type
			xmlBody += ConnectData.xmlTag("0100", "0300");

			// Read here but appended only later as field 4100; the tag order in the body follows
			// the append calls, not the order of these lookups.
			String udidString = ConnectData.getUDID(context);

			// Read from shared preferences under the key in SharedFunctions.mGcmRegisterid and
			// sent as field 0279.
			String gcmRegisterID = SharePreferencesUtility
					.getGcmRegisterid(context, SharedFunctions.mGcmRegisterid);

			// 欄位 0203 = mobile number
			xmlBody += ConnectData.xmlTag("0203", numberString);

			// 欄位 0230 = login type
			xmlBody += ConnectData.xmlTag("0230", "F");

			// 欄位 0231 = login ID
			xmlBody += ConnectData.xmlTag("0231", loginIDString);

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

			// This is the last field. The finished body is then wrapped in <Trans>…</Trans> and
			// URL-encoded as a whole, so "<Trans>" travels as "%3CTrans%3E" inside receiveData and
			// cannot be taken for envelope markup.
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
			// Both replacements match the envelope text exactly. A reply whose header differs in
			// attribute order or spacing keeps that text, and it reaches the decoder and the
			// parser unchanged.
			resultString = resultString.replace(
					"</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>",
					"");

			// Reverses the request-side encoding, so "%3CT3900%3E" becomes "<T3900>" and the
			// payload can be parsed as XML; a literal "+" in the payload becomes a space here.
			resultString = URLDecoder.decode(resultString, "utf-8");

			XMLParser parser = new XMLParser();
			// If the parser yields no document, this chained call throws NullPointerException,
			// which the -2 branch handles.
			NodeList nl = parser.getDomElement(resultString)
					.getElementsByTagName("TransXML");
			// With several TransXML elements, each pass overwrites responseCode, so the last one
			// wins. With none, responseCode stays null and errorMsg stays empty.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				// 取得 欄位 T3900 = Response code/狀態碼
				responseCode = parser.getValue(e, "T3900");

				// 取得 欄位 T3920 = Response message/回應文
				String responseMsg = parser.getValue(e, "T3920");

				if (responseMsg != null && !responseMsg.equals("")) {
					errorMsg = responseMsg;
				}

				// 判斷是否有取得資料
				if (responseCode == null || responseCode.equals("")) {
					// An absent or empty T3900 is reported as code 96, so once an element has been
					// read the receiver always gets a non-empty code.
					responseCode = "96";
				}
				Log.d("###", "responseCode = " + responseCode);

			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException and SocketTimeoutException both extend IOException, so Java
			// requires them to be caught before the IOException clause.
			e.printStackTrace();
			/**** if got error -> broadcast failed *****/
			Intent failedIntent = new Intent();
			// Each clause uses its own code in both extras: -10 protocol error, -11 timeout, -2
			// null reference, -4 other I/O, -1 anything else.
			failedIntent.putExtra("ApiResponseCode", "-10");
			failedIntent
					.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-10)");
			failedIntent.setAction("API_RESPONSE_CODE_FAILED");
			/**** end connect service *****/
			if (context == null) {
				// With no context nothing is sent here, and onPostExecute makes the same check.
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
		// params is ignored; the values captured by the constructor are passed instead.
		requestPasswordConnect(mContext, phoneNumber, loginID);
		return null;
	}

	/**
	 * Runs on the main thread after doInBackground. It runs even after a failure broadcast, in
	 * which case ApiResponseCode is null unless an element was read before the throw.
	 */
	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		Intent intent = new Intent();

		// Receivers get this action whatever the code is, and must inspect ApiResponseCode to tell
		// success from error.
		intent.setAction("GET_REQUEST_PW_RESPONSE_CODE_BS");
		intent.putExtra("ApiResponseCode", responseCode);
		intent.putExtra("ApiResponseErrorMsg", errorMsg);
		if (mContext == null) {
			return;
		}
		mContext.sendBroadcast(intent);
	}

}
