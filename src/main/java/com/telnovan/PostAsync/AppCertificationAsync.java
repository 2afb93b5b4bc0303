/*
 * Sends a phone number in a SOAP request, keeps any T0221 value from the reply as the member
 * certification code, and tells the app how it went. doInBackground calls appCentificationConnect.
 * That method posts the request, reads T3900, T3920 and T0221 from each TransXML node and sets
 * replied once parsing completes. responseCode and replied are written on the worker thread and
 * read by onPostExecute. onPostExecute chooses among three broadcast actions from the response
 * code and comeFromAppCertification.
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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Requests a certification code for a phone number. Unlike the favourite tasks, the normal outcome
 * is broadcast from onPostExecute on the main thread. Only exceptions are broadcast from the
 * worker thread, and onPostExecute then sends nothing.
 */
public class AppCertificationAsync extends AsyncTask<String, Void, String>{

	private Context mContext;
	private String phoneNumber;
	/**
	 * Left null by the worker when no TransXML node arrives; onPostExecute then reports "96".
	 */
	private String responseCode;
	/**
	 * On a "00" reply, true selects GET_APP_CERTIFICATION_CODE and false selects
	 * RESEND_APP_CERTIFICATION.
	 */
	private Boolean comeFromAppCertification;
	private String errorMsg = "";
	/** Set once the reply has been read; a failure before that was broadcast by its catch. */
	private boolean replied;
	
	public AppCertificationAsync(Context context, 
			String phoneNumber,
			Boolean comeFromAppCertification) {
		this.mContext = context;
		this.phoneNumber = phoneNumber;
		this.comeFromAppCertification = comeFromAppCertification;
	}
	
	/**
	 * Parses and stores the reply but sends no success or server-error broadcast itself; those
	 * decisions are left to onPostExecute.
	 */
	private void appCentificationConnect(Context context, 
			String phoneNumber) {
		
		try {
			
			String mGcmRegisterid = SharePreferencesUtility.getGcmRegisterid(context,
					SharedFunctions.mGcmRegisterid);
	
			String T0100;
			String T0203;
			String T0230;
			String T3900;
			String T0279;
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
			// The phone number is the only user identifier sent, with no card or login fields. Tag
			// 0230 carries "A" here, where the favourite tasks send "L".
			T0203 = ConnectData.xmlTag("0203", phoneNumber);
			T0230 = ConnectData.xmlTag("0230", "A");
			T0279 = ConnectData.xmlTag("0279", mGcmRegisterid);
			T3900 = ConnectData.xmlTag("0300", "390001");
			T1200 = ConnectData.xmlTag("1200",ConnectData.getCurrentTimeString());
			T1300 = ConnectData.xmlTag("1300",ConnectData.getCurrentDateString());
			T4100 = ConnectData.xmlTag("4100", ConnectData.getUDID(context));
			T4200 = ConnectData.xmlTag("4200", "24721268");
			T5509 = ConnectData.xmlTag("5509", "A");
			
			TransXML_E = T0100 + T0203 + T0230 + T0279 + T3900 +T1200 + T1300 + T4100 + T4200 +T5509;
		
			messageHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ChiefPosService xmlns=\"http://chiefpay.com/\"><receiveData>";
			TransXml = "<Trans>" + TransXML_E +"</Trans>";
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
				
				errorMsg = parser.getValue(e, "T3920");
				
				if(responseCode == null){
					responseCode = "96";
				}else if(responseCode.equals("")){
					responseCode = "96";
				}
				
				// The code is saved both in MemberInfoData and in shared preferences, but only
				// when non-empty. A reply without T0221 leaves any earlier code in place.
				String certificationCode = parser.getValue(e, "T0221");
				if(certificationCode != null){
					if(!certificationCode.equals("")){
						MemberInfoData.certificationCode = certificationCode;
						SharePreferencesUtility.setMemberCertificationCode(context,
								SharedFunctions.mMemberCertificationCode,
								MemberInfoData.certificationCode);
					}
				}
			}
			// Reached only when every step above finished without throwing. Any exception skips
			// it, so onPostExecute stays silent after a catch has already broadcast.
			replied = true;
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
	public String doInBackground(String... params) {
		// Returns null; onPostExecute reads the outcome from fields, not from its argument.
		appCentificationConnect(mContext, phoneNumber);
		return null;
	}

	@Override
	public void onPostExecute(String result) {
		super.onPostExecute(result);
		if(!replied){
			return;
		}
		
		// For example, T3900 "00" with the flag true sends GET_APP_CERTIFICATION_CODE with no
		// extras. "05" sends API_RESPONSE_CODE_FAILED with code "05" and a fixed timeout message.
		// A reply without any TransXML node falls to the else branch.
		if(responseCode != null && !responseCode.equals("")){
			if(responseCode.equals("00")){
				if(comeFromAppCertification){
					Intent intent = new Intent();
					intent.setAction("GET_APP_CERTIFICATION_CODE");
					if (mContext != null) {
						intent.setPackage(mContext.getPackageName());
					}
					
					if (mContext == null) {
						return;
					}
					mContext.sendBroadcast(intent);
				}else{
					Intent intent = new Intent();
					intent.setAction("RESEND_APP_CERTIFICATION");
					if (mContext != null) {
						intent.setPackage(mContext.getPackageName());
					}
					
					if (mContext == null) {
						return;
					}
					mContext.sendBroadcast(intent);
				}
			}else{
				// Server rejections carry this fixed message rather than the T3920 text read on
				// the worker thread.
				Intent intent = new Intent();				
				intent.putExtra("ApiResponseCode", responseCode);
				intent.putExtra("ApiResponseErrorMsg", "網路連線逾時，請重新申請開通碼");
				intent.setAction("API_RESPONSE_CODE_FAILED");
				if (mContext != null) {
					intent.setPackage(mContext.getPackageName());
				}
				
				if (mContext == null) {
					return;
				}
				mContext.sendBroadcast(intent);
			}
		}else{
			// A responseCode still null or empty here, when no TransXML node arrived, is
			// reported as "96".
			if(responseCode == null){
				responseCode = "96";
			}else if(responseCode.equals("")){
				responseCode = "96";
			}
			
			// Same failure action and fixed message as a rejected code, so receivers see "96" like
			// any other failing code.
			Intent intent = new Intent();				
			intent.putExtra("ApiResponseCode", responseCode);
			intent.putExtra("ApiResponseErrorMsg", "網路連線逾時，請重新申請開通碼");
			intent.setAction("API_RESPONSE_CODE_FAILED");
			if (mContext != null) {
				intent.setPackage(mContext.getPackageName());
			}
			
			if (mContext == null) {
				return;
			}
			mContext.sendBroadcast(intent);
		}
	}

	
}
