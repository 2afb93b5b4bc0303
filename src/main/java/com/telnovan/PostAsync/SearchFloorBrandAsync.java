/*
 * Runs a floor brand query on an AsyncTask background thread. It builds a transaction XML from
 * fixed header tags, the member card number read from shared preferences and a nested floor query
 * block, then URL-encodes it inside a SOAP envelope and posts it. The reply has its SOAP wrapper
 * removed by exact string replacement, is URL-decoded and is parsed for TransXML elements. If an
 * element carries response code "00", the whole decoded reply is returned. Otherwise, and after
 * any caught exception, an API_RESPONSE_CODE_FAILED broadcast carries the code and message (unless
 * the context is null), and "" is returned, so callers treat "" as failure.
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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * 查詢樓層品牌
 */
public class SearchFloorBrandAsync extends AsyncTask<String, Void, String> {
	/**
	 * Only errorMsg starts as ""; responseCode stays null until a TransXML element is read, and
	 * errorMsg keeps the last non-empty T3920 seen.
	 */
	private String responseCode, floorBrandQuery, errorMsg = "";
	private Context mContext = null;
	
	/**
	 * The query string becomes the 421305 value; the context is used for preferences, the device
	 * id and broadcasts.
	 */
	public SearchFloorBrandAsync(Context context, String floorBrandQuery) {
		mContext = context;
	    this.floorBrandQuery = floorBrandQuery;
	} 
	
	@Override
	public String doInBackground(String... params) {
		// Arguments given to execute are ignored; all input comes from the constructor.
		return searchFloorBrandConnect(mContext, floorBrandQuery);
	}
	
	@SuppressWarnings("deprecation")
	private String searchFloorBrandConnect (Context context, String floorBrandQuery) {
		try {
			String strSendMessage = "", sendBody = "";
			String memberCardNumber = SharePreferencesUtility.getMemberCardNumber(context, SharedFunctions.mMemberCardNumber);
			// 交易代號
			strSendMessage += ConnectData.xmlTag("0100", "0300");
			// 會員卡卡號
			strSendMessage += ConnectData.xmlTag("0200", memberCardNumber);
			// 處理代碼
			strSendMessage += ConnectData.xmlTag("0300", "270153");							
			// 交易時間
			strSendMessage += ConnectData.xmlTag("1200", ConnectData.getCurrentTimeString());
			// 交易日期
			strSendMessage += ConnectData.xmlTag("1300", ConnectData.getCurrentDateString());
			// 設備號碼
			strSendMessage += ConnectData.xmlTag("4100", ConnectData.getUDID(context));
			// 端末代號
			strSendMessage += ConnectData.xmlTag("4200", "24721268");
			strSendMessage += ConnectData.xmlTag("5509", "A");
			
			// Floor類別
			sendBody = ConnectData.xmlTag("421304", "FLOOR");
			// 品牌ID
			sendBody += ConnectData.xmlTag("421305", floorBrandQuery);
			// The 421304/421305 pair is wrapped inside one 4213 tag, so the query body nests
			// within the message rather than sitting beside the header tags.
			strSendMessage += ConnectData.xmlTag("4213", sendBody); // T4213 Floor資訊查詢
			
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
			
			// The inner Trans message was URL-encoded so its markup travels as text inside
			// receiveData instead of as child elements of the envelope.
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
			
			// Both replacements remove the wrapper only when the reply matches these literals
			// character for character; decoding then turns the result back into the Trans XML.
			strReceiveMessage = URLDecoder.decode(strReceiveMessage, "utf-8");
			
			XMLParser parser = new XMLParser(); 
			NodeList nl = parser.getDomElement(strReceiveMessage).getElementsByTagName("TransXML");

			for (int i = 0; i < nl.getLength(); i++) {
				
				Element e = (Element) nl.item(i);
				// 回應代碼
				responseCode = parser.getValue(e, "T3900");
				if (responseCode != null && responseCode.equals("00")) {
					
					// The first element with "00" ends the method and returns the entire decoded
					// reply, not just that element, so the caller parses the floor data itself.
					return strReceiveMessage;
					
				} else {
					
					// 取得錯誤訊息
					String errorMsgTemp = parser.getValue(e, "T3920");
					// An empty message does not overwrite one taken from an earlier element.
					if (errorMsgTemp != null && !errorMsgTemp.equals(""))
						errorMsg = errorMsgTemp;
				}
			}
			
			// Reached only when no element returned "00"; with no TransXML element or no T3900
			// value, responseCode is null here, so this call throws and the NullPointerException
			// branch reports -2.
			if (!responseCode.equals("00")) {
				
				Intent intent=new Intent();
				intent.setAction("API_RESPONSE_CODE_FAILED");
				intent.putExtra("ApiResponseCode", responseCode);
				intent.putExtra("ApiResponseErrorMsg", errorMsg);
				
				// With a null context nothing is broadcast and "" is returned.
				if (context == null)
					return "";
				
				context.sendBroadcast(intent);
			}
			
		} catch (ClientProtocolException e) {
				
			// Each catch builds the same broadcast with its own code: -10 protocol error, -11
			// timeout, -4 other I/O, -2 null dereference, -1 anything else; SocketTimeoutException
			// is an IOException, so its catch must come first to yield -11.
			e.printStackTrace();
			
			Intent intent=new Intent();
			intent.putExtra("ApiResponseCode", "-10");
			// The message text is the same in every branch except for the bracketed code at its
			// end.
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
		
		// Reached after a failure broadcast or a caught exception; "" is the failure result.
		return "";
	}
}
