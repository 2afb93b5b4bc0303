/*
 * Sends a table booking for a card holder to the server as a SOAP request on a background thread,
 * then broadcasts the server's reply code. The constructor stores the card number, password,
 * booking type and a RestaurantItem. doInBackground forwards them to restaurantBookingConnect,
 * which builds a body of flat fields plus two groups, reservation 5563 and restaurant 4237, built
 * from the item's getters, then sends it and parses the reply into responseCode and errorMsg.
 * onPostExecute broadcasts the code, adding the message only when the code is not "00". Exceptions
 * trigger a separate failure broadcast with a negative code before onPostExecute runs.
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.HttpConnectUtils;
import com.telnovan.ConnectUtils.XMLParser;
import com.telnovan.InfoItem.RestaurantItem;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The AsyncTask generics carry nothing: inputs come in through the constructor, and outputs are
 * left in fields for onPostExecute.
 */
public class RestaurantBookingAndWaitingAsync extends
		AsyncTask<String, Void, Void> {

	/**
	 * Null is tolerated: every broadcast is skipped instead of sent.
	 */
	private Context mContext;

	// normal (login) data
	private String cardNumber = "";
	private String loginPw = "";
	/**
	 * Sent as field 556301 inside the reservation group.
	 */
	private String type = "";

	// Restaurant info data
	private RestaurantItem restaurantItem;

	// response
	private String responseCode;
	/**
	 * Replaced only by a non-empty T3920. responseCode, above, remains null until a TransXML
	 * element is read.
	 */
	private String errorMsg = "";

	public RestaurantBookingAndWaitingAsync(Context context,
			String cardNumberString, String loginPwString, String typeString,
			RestaurantItem itemArg) {
		mContext = context;

		cardNumber = cardNumberString;
		loginPw = loginPwString;
		type = typeString;

		// Read during the request and not copied here, so the caller should not change it until
		// the task has run. A null item makes the first getter call throw NullPointerException,
		// which is reported as -2.
		restaurantItem = itemArg;
	}

	/**
	 * Never throws: each exception ends in a failure broadcast, and the response fields keep
	 * whatever they held at that point.
	 */
	private void restaurantBookingConnect(Context context,
			String cardNumberString, String loginPwString, String typeString,
			RestaurantItem resItem) {

		try {
			/**** start connect service *****/
			// -------------XML data area-------------
			String xmlBody = "";

			// 欄位 0100 = message type
			xmlBody += ConnectData.xmlTag("0100", "0300");

			// Looked up first but appended as field 4100 after the time and date; the order of the
			// append calls is the wire order.
			String udidString = ConnectData.getUDID(context);

			// 欄位 0200 = card number
			xmlBody += ConnectData.xmlTag("0200", cardNumberString);

			// 欄位 0232 = login password
			xmlBody += ConnectData.xmlTag("0232", loginPwString);

			// 欄位 0300 = process code
			xmlBody += ConnectData.xmlTag("0300", "340000");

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

			// Ends the flat fields; the two grouped fields follow.
			xmlBody += ConnectData.xmlTag("5509", "A");

			// Child tags are collected here and then passed whole as the value of field 5563, one
			// level below the flat fields. The escaping below changes, for example, "Tom & Ann" to
			// "Tom &amp; Ann", so the ampersand survives parsing after the payload is decoded.
			String reservationXml = "";

			// 欄位 556301 = type
			reservationXml += ConnectData.xmlTag("556301", typeString);

			// 欄位 556302 = reserve date
			reservationXml += ConnectData.xmlTag("556302", resItem.getEatDate());

			// 欄位 556303 = reserve time
			reservationXml += ConnectData.xmlTag("556303",
					resItem.getEatTimeList());

			// 欄位 556308 = reserve adult count
			reservationXml += ConnectData.xmlTag("556308", resItem.getAdultQty());

			// 欄位 556309 = reserve child count
			reservationXml += ConnectData.xmlTag("556309", resItem.getChildQty());

			// 欄位 556310 = customer name (typed text, XML-escaped)
			reservationXml += ConnectData.xmlTag("556310",
					TextUtils.htmlEncode(resItem.getCustomerName()));

			// 欄位 556311 = customer gender
			reservationXml += ConnectData.xmlTag("556311",
					resItem.getCustomerGender());

			// 欄位 556312 = customer phoneNumber
			reservationXml += ConnectData.xmlTag("556312",
					resItem.getCustomerPhoneNumber());

			// 欄位 556314 = customer comments (typed text, XML-escaped)
			reservationXml += ConnectData.xmlTag("556314",
					TextUtils.htmlEncode(resItem.getCustomerComments()));

			// 欄位 556315 = dining purpose
			reservationXml += ConnectData.xmlTag("556315",
					resItem.getDiningPurpose());

			// 欄位 5563 = reservation data
			xmlBody += ConnectData.xmlTag("5563", reservationXml);
			
			// Built the same way as the reservation group, holding the restaurant and brand IDs as
			// the value of field 4237.
			String restaurantXml = "";
			
			// 欄位 423702 = restaurant id
			restaurantXml += ConnectData.xmlTag("423702", resItem.getID());

			// 欄位 423716 = brand id
			restaurantXml += ConnectData.xmlTag("423716", resItem.getBrandID());
			
			// 欄位 4237 = restaurant data
			xmlBody += ConnectData.xmlTag("4237", restaurantXml);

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
			// The envelope is stripped by exact text match only; a reply with different envelope
			// text keeps it in the parsed string.
			resultString = resultString.replace(
					"</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>",
					"");

			// Turns the URL-encoded payload back into XML; "%3C" becomes "<", and "+" becomes a
			// space.
			resultString = URLDecoder.decode(resultString, "utf-8");

			XMLParser parser = new XMLParser();
			// If the parser returns null, this call throws NullPointerException, and the -2 branch
			// reports it.
			NodeList nl = parser.getDomElement(resultString)
					.getElementsByTagName("TransXML");
			// The last TransXML element sets responseCode; with none, it stays null and
			// onPostExecute sends a null code.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				// 取得 欄位 T3900 = Response code/狀態碼
				String respcode = parser.getValue(e, "T3900");

				// 取得 欄位 T3920 = Response message/回應文
				String responsemsg = parser.getValue(e, "T3920");

				// Keeps any earlier non-empty message when this element has none.
				if (responsemsg != null && !responsemsg.equals("")) {
					errorMsg = responsemsg;
				}

				// 判斷是否有取得資料
				if (respcode != null && !respcode.equals("")) {
					// Uses a local first, so responseCode is assigned exactly once per element,
					// with the server's value or the fallback below.
					responseCode = respcode;
				} else {
					// Missing or empty T3900 becomes 96, so a parsed element never produces a
					// blank code.
					responseCode = "96";
				}

			}
		} catch (ClientProtocolException e) {
			// The subclass catches must precede the IOException clause, as Java rejects a subclass
			// catch placed after its superclass.
			e.printStackTrace();
			/**** if got error -> broadcast failed *****/
			Intent failedIntent = new Intent();
			// Codes per clause: -10 protocol, -11 timeout, -2 null reference, for example a null
			// RestaurantItem, -4 other I/O, -1 anything else.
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
		// params is not read; the stored fields are passed instead.
		restaurantBookingConnect(mContext, cardNumber, loginPw, type,
				restaurantItem);
		return null;
	}

	/**
	 * Runs on the main thread after the worker. After a failure broadcast it still runs, usually
	 * with responseCode null.
	 */
	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		Intent intent = new Intent();
		intent.putExtra("ApiResponseCode", responseCode);

		// Putting the constant first keeps a null responseCode from throwing; null falls into the
		// else branch.
		if ("00".equals(responseCode)) {
			// The action is the same in both branches; success differs only in having no
			// ApiResponseErrorMsg extra.
			intent.setAction("RESTAURANT_BOOKING_AND_WAITING_RESULT");
		} else {
			// On any code other than "00", including null or 96, the stored message is attached,
			// or an empty string if the server sent none.
			intent.putExtra("ApiResponseErrorMsg", errorMsg);
			intent.setAction("RESTAURANT_BOOKING_AND_WAITING_RESULT");
		}
		if (mContext == null) {
			return;
		}
		mContext.sendBroadcast(intent);
	}

}
