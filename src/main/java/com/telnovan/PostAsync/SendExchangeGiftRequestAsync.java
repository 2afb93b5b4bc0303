/*
 * Sends a gift exchange request built from fixed header tags, the card number and login password
 * from the constructor, and a caller-supplied exchangeTag fragment appended verbatim. The message
 * is URL-encoded inside the same SOAP envelope, posted, unwrapped, decoded and parsed for TransXML
 * elements. Every element is inspected, and each one whose code is not "00" triggers an
 * API_RESPONSE_CODE_FAILED broadcast. The last element's response code is returned rather than the
 * reply body. Caught exceptions broadcast negative codes and return "".
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.HttpConnectUtils;
import com.telnovan.ConnectUtils.XMLParser;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * 換領禮品請求
 */
public class SendExchangeGiftRequestAsync extends AsyncTask<String, Void, String> {
	/**
	 * Only errorMsg starts as ""; responseCode is set per TransXML element, and errorMsg keeps the
	 * last non-empty T3920 seen.
	 */
	private String responseCode, cardNumber, logonPassword, exchangeTag, errorMsg = "";
	private Context mContext = null;
	
	public SendExchangeGiftRequestAsync(Context context, String cardNumber, String logonPassword, String exchangeTag) {
		mContext = context;
		this.cardNumber = cardNumber;
		this.logonPassword = logonPassword;
		this.exchangeTag = exchangeTag;
	} 
	
	@Override
	public String doInBackground(String... params) {
		// Arguments given to execute are ignored; all input comes from the constructor.
		return sendExchangeGiftRequestConnect(mContext, cardNumber, logonPassword, exchangeTag);
	}
	
	@SuppressWarnings("deprecation")
	private String sendExchangeGiftRequestConnect (Context context, String cardNumber, String logonPassword, String exchangeTag) {
		try {
			String strSendMessage = "";
			
			strSendMessage += ConnectData.xmlTag("0100", "0200");
			strSendMessage += ConnectData.xmlTag("0200", cardNumber);
			// The password travels inside the same URL-encoded payload as the other tags.
			strSendMessage += ConnectData.xmlTag("0232", logonPassword); // 登入密碼
			strSendMessage += ConnectData.xmlTag("0300", "607090");
			strSendMessage += ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString());
			strSendMessage += ConnectData.xmlTag("1300", ConnectData.getCurrentDateString());
			strSendMessage += ConnectData.xmlTag("4100", ConnectData.getUDID(context));
			strSendMessage += ConnectData.xmlTag("4200", "24721268");
			strSendMessage += ConnectData.xmlTag("4221", "APP");
			strSendMessage += ConnectData.xmlTag("5509", "A");

			// exchangeTag is appended raw, not passed through xmlTag, so the caller must supply
			// complete tag markup; it lands after 5509 inside Trans.
			strSendMessage += exchangeTag;
			
			// AddSoap
			String strAddSoapMessage = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "<soap:Body>" +
                    "<ChiefPosService xmlns=\"http://chiefpay.com/\">" +
                    "<receiveData>" + URLEncoder.encode("<Trans>" + strSendMessage + "</Trans>", "utf-8") +
                    "</receiveData>" +
                    "</ChiefPosService>" +
                    "</soap:Body>" +
                    "</soap:Envelope>";
			
			String strReceiveMessage = HttpConnectUtils.HttpConnectAddSoap(strAddSoapMessage);
			
			// 去除SOAP外殼後再解碼
			strReceiveMessage = strReceiveMessage.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=" +
                    "\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><ChiefPosServiceResponse xmlns=\"http://chiefpay.com/\">" +
                    "<ChiefPosServiceResult>", "");

            strReceiveMessage = strReceiveMessage.replace("</ChiefPosServiceResult>" +
                    "</ChiefPosServiceResponse>" +
                    "</soap:Body>" +
                    "</soap:Envelope>", "");
			
			strReceiveMessage = URLDecoder.decode(strReceiveMessage, "utf-8");
			
			XMLParser parser = new XMLParser(); 
			// Every TransXML element in the decoded reply is examined in document order.
			NodeList nl = parser.getDomElement(strReceiveMessage).getElementsByTagName("TransXML");
				
			for (int i = 0; i < nl.getLength(); i++) {
				
				Element e = (Element) nl.item(i);
				// 回應代碼
				responseCode = parser.getValue(e, "T3900");
				// A missing or empty T3900 becomes "96", so the check below never sees null and
				// such an element counts as a failure reported as 96.
				if (responseCode == null || responseCode.equals(""))
					responseCode = "96";

				// 取得錯誤訊息
				String errorMsgTemp = parser.getValue(e, "T3920");
				// An element without a message keeps the one taken from an earlier element.
				if (errorMsgTemp != null && !errorMsgTemp.equals(""))
					errorMsg = errorMsgTemp;
				
				// Broadcasts once per failing element; two failing elements send two broadcasts,
				// each with the errorMsg current at that point.
				if (!responseCode.equals("00")) {
					
					Intent intent=new Intent();
					intent.setAction("API_RESPONSE_CODE_FAILED");
					intent.putExtra("ApiResponseCode", responseCode);
					intent.putExtra("ApiResponseErrorMsg", errorMsg);
					
					// With a null context the method returns "" at once and skips any remaining
					// elements.
					if (context == null)
						return "";
					
					context.sendBroadcast(intent);
				}
			}
			
			// Returns the last element's code; for elements "00" then "96" it sends one broadcast
			// and returns "96", and with no TransXML element responseCode is still null and null
			// is returned.
			return responseCode;
			
		} catch (ClientProtocolException e) {
				
			// Each catch builds the same broadcast with its own code: -10 protocol error, -11
			// timeout, -4 other I/O, -2 null dereference, -1 anything else; the timeout catch
			// precedes IOException so it yields -11.
			e.printStackTrace();
			
			Intent intent=new Intent();
			intent.putExtra("ApiResponseCode", "-10");
			intent.putExtra("ApiResponseErrorMsg", 
					"\u7db2\u8def\u767c\u751f\u932f\u8aa4\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002(-10)");
			intent.setAction("API_RESPONSE_CODE_FAILED");
			
			if (context == null)
				return "";
			
			context.sendBroadcast(intent);
				
		} catch (SocketTimeoutException e){
				
			e.printStackTrace();
			
			Intent intent=new Intent();
			intent.putExtra("ApiResponseCode", "-11");
			intent.putExtra("ApiResponseErrorMsg", 
					"\u7db2\u8def\u767c\u751f\u932f\u8aa4\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002(-11)");
			intent.setAction("API_RESPONSE_CODE_FAILED");
			
			if (context == null)
				return "";
			
			context.sendBroadcast(intent);
				
		} catch (IOException e) {
				
			e.printStackTrace();
			
			Intent intent=new Intent();
			intent.putExtra("ApiResponseCode", "-4");
			intent.putExtra("ApiResponseErrorMsg", 
					"\u7db2\u8def\u767c\u751f\u932f\u8aa4\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002(-4)");
			intent.setAction("API_RESPONSE_CODE_FAILED");
			
			if (context == null)
				return "";
			
			context.sendBroadcast(intent);
				
		} catch (NullPointerException e) {	
			
			e.printStackTrace();
			
			Intent intent=new Intent();
			intent.putExtra("ApiResponseCode", "-2");
			intent.putExtra("ApiResponseErrorMsg",
					"\u7db2\u8def\u767c\u751f\u932f\u8aa4\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002(-2)");
			intent.setAction("API_RESPONSE_CODE_FAILED");
			
			if (context == null)
				return "";
			
			context.sendBroadcast(intent);
			
		} catch (Exception e) {
				
			e.printStackTrace();
			
			Intent intent=new Intent();
			intent.putExtra("ApiResponseCode", "-1");
			intent.putExtra("ApiResponseErrorMsg", 
					"\u7db2\u8def\u767c\u751f\u932f\u8aa4\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002(-1)");
			intent.setAction("API_RESPONSE_CODE_FAILED");
			
			if (context == null)
				return "";
			
			context.sendBroadcast(intent);
		}
		
		// Reached only after a caught exception, whether or not a broadcast was sent.
		return "";
	}	
}
