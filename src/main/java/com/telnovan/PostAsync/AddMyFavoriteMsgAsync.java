/*
 * Posts a favourite-message request to a SOAP service on a worker thread and broadcasts the result
 * to the app's own receivers. The constructor keeps the card number, credentials and message
 * fragment. doInBackground passes them to addMyFavoriteMsgConnect, which builds the Trans XML,
 * wraps it URL-encoded in a SOAP envelope and sends it. It then removes the reply envelope,
 * URL-decodes the payload and scans TransXML nodes for a response code and message. It uses the
 * same success action and extra as AddMyFavoriteEventAsync. The favourite-message and
 * favourite-event replies therefore reach a receiver of that action in the same form.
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

public class AddMyFavoriteMsgAsync extends AsyncTask<String, Void, Void>{

	private Context mContext;
	private String cardNumber;
	private String loginID;
	private String loginPassword;
	private String msg;
	/**
	 * Written from T3900 of each TransXML node in turn, so the last node decides. An empty or
	 * absent T3900 becomes "96".
	 */
	private String responseCode;
	/**
	 * Defaults to empty so the failure intent never lacks ApiResponseErrorMsg.
	 */
	private String errorMsg = "";
	
	public AddMyFavoriteMsgAsync(Context context,
									String cardNumber, 
									String loginID, 
									String loginPassword,
									String msg) {
		this.mContext = context;
		this.cardNumber = cardNumber;
		this.loginID = loginID;
		this.loginPassword = loginPassword;
		this.msg = msg;
	}
	
	/**
	 * Blocks until the HTTP reply arrives and is parsed, and reports only by broadcast. It is
	 * meant for the AsyncTask background thread.
	 */
	private void addMyFavoriteMsgConnect(Context context, 
			String cardNumber, 
			String loginID, 
			String loginPassword,
			String msg) {
		
		try {
			
			// The registration ID comes from shared preferences and goes out as tag 0279.
			String mGcmRegisterid = SharePreferencesUtility.getGcmRegisterid(context,
					SharedFunctions.mGcmRegisterid);
	
			String T0100;
			String T0200;
			String T0230;
			String T0231;
			String T0232;
			String T0279;
			String T3900;
			String T1200;
			String T1300;
			String T4100;
			String T4200;
			String T5509;
			String messageHeader;
			String TransXml = "";
			String xmlTransaction = "";
			String result = "";
			String TransXML_E = "";
			
			T0100 = ConnectData.xmlTag("0100", "0300");
			T0200 = ConnectData.xmlTag("0200", cardNumber);
			T0230 = ConnectData.xmlTag("0230", "L");
			T0231 = ConnectData.xmlTag("0231", loginID);
			T0232 = ConnectData.xmlTag("0232", loginPassword);
			T0279 = ConnectData.xmlTag("0279", mGcmRegisterid);
			T3900 = ConnectData.xmlTag("0300", "390001");
			T1200 = ConnectData.xmlTag("1200",ConnectData.getCurrentTimeString());
			T1300 = ConnectData.xmlTag("1300",ConnectData.getCurrentDateString());
			T4100 = ConnectData.xmlTag("4100", ConnectData.getUDID(context));
			T4200 = ConnectData.xmlTag("4200", "24721268");
			T5509 = ConnectData.xmlTag("5509", "A");
			
			// msg is appended verbatim after T5509, with no xmlTag around it, so it lands inside
			// Trans exactly as the caller built it.
			TransXML_E = T0100 + T0200 + T0230 + T0231 + T0232 + T0279 + T3900 +T1200 + T1300 + T4100 + T4200 +T5509 + msg;
		
			messageHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ChiefPosService xmlns=\"http://chiefpay.com/\"><receiveData>";
			TransXml = "<Trans>" + TransXML_E +"</Trans>";
			// Encoding the whole Trans string keeps its markup from being parsed as part of the
			// SOAP body.
			xmlTransaction = URLEncoder.encode(TransXml,"utf-8");
			TransXml = messageHeader + xmlTransaction + "</receiveData></ChiefPosService></soap:Body></soap:Envelope>";
			result = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><ChiefPosServiceResponse xmlns=\"http://chiefpay.com/\"><ChiefPosServiceResult>";
			// strip the SOAP envelope, then decode the payload
			result = URLDecoder.decode(
					HttpConnectUtils.HttpConnectAddSoap(TransXml).replace(result, "").replace(
					"</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>", ""),"utf-8");

			XMLParser parser = new XMLParser();
			// getting DOM element
			NodeList nl = parser.getDomElement(result).getElementsByTagName("TransXML");
			// looping through all TransXML nodes
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				T3900 = parser.getValue(e, "T3900");
				responseCode = T3900;
				if(responseCode == null){
					responseCode = "96";
				}else if(responseCode.equals("")){
					responseCode = "96";
				}
				
				// A separate name is needed because msg is already the method parameter holding
				// the request fragment. A local with the same name would not compile.
				String errorMessage = parser.getValue(e, "T3920");
				if(errorMessage != null){
					if(!errorMessage.equals("")){
						errorMsg = errorMessage;
					}
				}
			}

			Intent intent = new Intent();
			
			// If the reply held no TransXML node, responseCode is null and this throws; the "-2"
			// handler below then sends the failure. A node with T3900 "00" yields the success
			// action. Any other code, such as "51", yields API_RESPONSE_CODE_FAILED with that code
			// and errorMsg.
			if(responseCode.equals("00")){
				intent.setAction("GET_ADD_MY_FAVORITE_RETURN_BS");
				intent.putExtra("GetAddMyFavoriteStatus", responseCode);
			}else{
				intent.setAction("API_RESPONSE_CODE_FAILED");
				intent.putExtra("ApiResponseCode", responseCode);
				intent.putExtra("ApiResponseErrorMsg", errorMsg);
			}
			if (context != null) {
				// Restricting the intent to this package keeps other apps from receiving it.
				intent.setPackage(context.getPackageName());
			}

			// A missing context means no broadcast at all for this request.
			if (context == null) {
				return;
			}
			context.sendBroadcast(intent);
		}catch(ClientProtocolException e){
			e.printStackTrace();
			Intent intent = new Intent();
			intent.putExtra("ApiResponseCode", "-10");
			intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-10)");
			if (context != null) {
				intent.setPackage(context.getPackageName());
			}
			
			intent.setAction("API_RESPONSE_CODE_FAILED");
			
			if (context == null) {
				return;
			}
			context.sendBroadcast(intent);
		}catch(SocketTimeoutException e){
			e.printStackTrace();
			Intent intent = new Intent();
			intent.putExtra("ApiResponseCode", "-11");
			intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-11)");
			if (context != null) {
				intent.setPackage(context.getPackageName());
			}
			
			intent.setAction("API_RESPONSE_CODE_FAILED");
			
			if (context == null) {
				return;
			}
			context.sendBroadcast(intent);
		}catch(NullPointerException e){
			e.printStackTrace();
			Intent intent = new Intent();
			intent.putExtra("ApiResponseCode", "-2");
			intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-2)");
			if (context != null) {
				intent.setPackage(context.getPackageName());
			}
			
			intent.setAction("API_RESPONSE_CODE_FAILED");
			
			if (context == null) {
				return;
			}
			context.sendBroadcast(intent);
		}catch(IOException e){
			e.printStackTrace();
			Intent intent = new Intent();
			intent.putExtra("ApiResponseCode", "-4");
			intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-4)");
			if (context != null) {
				intent.setPackage(context.getPackageName());
			}
			
			intent.setAction("API_RESPONSE_CODE_FAILED");
			
			if (context == null) {
				return;
			}
			context.sendBroadcast(intent);
		}catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent();
			intent.putExtra("ApiResponseCode", "-1");
			intent.putExtra("ApiResponseErrorMsg", "網路發生錯誤，請稍後再試。(-1)");
			if (context != null) {
				intent.setPackage(context.getPackageName());
			}
			
			intent.setAction("API_RESPONSE_CODE_FAILED");
			
			if (context == null) {
				return;
			}
			context.sendBroadcast(intent);
		}

	}

	@Override
	public Void doInBackground(String... params) {
		// Ignores the execute varargs and returns null; all outcomes are delivered by broadcast
		// from this worker thread.
		addMyFavoriteMsgConnect(mContext, cardNumber, loginID, loginPassword, msg);
		return null;
	}
}
