/*
 * Runs one receipt-detail query against a SOAP service off the main thread and turns the reply
 * into a list of ReceiptDetailItem rows. The constructor captures the card number, password,
 * period and optional counts. doInBackground passes those fields to currentReceiptDetailConnect,
 * which builds the request, posts it through HttpConnectUtils, strips and URL-decodes the reply,
 * and walks its TransXML elements. Count totals found in the reply are written to static setters
 * on CountItem rather than returned. A non-"00" code or a caught exception sends an
 * API_RESPONSE_CODE_FAILED broadcast with a code and message when a context exists, and yields
 * null.
 */
package com.telnovan.PostAsync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.telnovan.ConnectUtils.ConnectData;
import com.telnovan.ConnectUtils.HttpConnectUtils;
import com.telnovan.ConnectUtils.XMLParser;
import com.telnovan.GlobalUtils.StringCheck;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.InfoItem.CountItem;
import com.telnovan.InfoItem.ReceiptDetailItem;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReceiptDetailAsync extends AsyncTask<String, Void, ArrayList<ReceiptDetailItem>>{
	/**
	 * Holds the T3900 value of the last TransXML element read, and stays null when the reply has
	 * no TransXML element.
	 */
	private String responseCode;
	/**
	 * Starts empty and is replaced by each non-empty T3920 text, so the failure broadcast carries
	 * the last one found.
	 */
	private String errorMsg = "";
	private Context mContext;
	private String cardNumber = "";
	private String logonPassword = "";
	private String chosenPeriod = "";
	private String total_count_s = "";
	private String received_count_s = "";
	/**
	 * total_count_s and received_count_s must be non-null, because the request builder calls
	 * equals on them; passing empty strings leaves the count block out of the request.
	 */
	public ReceiptDetailAsync(Context mContext,String cardNumber,String logonPassword,String chosenPeriod,
			String total_count_s,String received_count_s){
		this.mContext = mContext;
		this.cardNumber = cardNumber;
		this.logonPassword = logonPassword;
		this.chosenPeriod = chosenPeriod;
		this.total_count_s = total_count_s;
		this.received_count_s = received_count_s;
	}
	
	@Override
	public ArrayList<ReceiptDetailItem> doInBackground(String... args) {
		return currentReceiptDetailConnect(mContext,cardNumber,logonPassword,chosenPeriod,total_count_s,received_count_s);
	}

	/**
	 * The parameters shadow the fields and receive the same values. The method returns the parsed
	 * rows when the final code is "00", possibly an empty list, and null on any other code or
	 * caught exception.
	 */
	private ArrayList<ReceiptDetailItem> currentReceiptDetailConnect(Context mContext,String cardNumber,String logonPassword,String chosenPeriod,
			String total_count_s,String received_count_s){
	    XMLParser xmlparser = null;
    	Document doc = null;
    	NodeList nl = null;
    	ArrayList<ReceiptDetailItem> mReceiptDetailItemList = null;
    	
    	try{
    		String soapstring = 
    		"<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
    		"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + 
	  		"<soap:Body>" + 
	  		"<ChiefPosService xmlns=\"http://payservice.example/\">" + 
	  		"<receiveData>";
    		
    		// The Trans body is a flat run of numbered tags: fixed values, the caller's card
    		// number, password and period, the current time and date, and the device id taken from
    		// the context.
    		String xmlBody = "";
    		xmlBody = xmlBody + ConnectData.xmlTag("0100","0100");
    		xmlBody = xmlBody + ConnectData.xmlTag("0200",cardNumber);
    		xmlBody = xmlBody + ConnectData.xmlTag("0232",logonPassword);
    		xmlBody = xmlBody + ConnectData.xmlTag("0300","217100");
    		xmlBody = xmlBody + ConnectData.xmlTag("1200",ConnectData.getCurrentTimeString());
    		xmlBody = xmlBody + ConnectData.xmlTag("1300",ConnectData.getCurrentDateString());
    		xmlBody = xmlBody + ConnectData.xmlTag("1304",chosenPeriod);
    		xmlBody = xmlBody + ConnectData.xmlTag("4100",ConnectData.getUDID(mContext));
    		xmlBody = xmlBody + ConnectData.xmlTag("4200","24721268");
    		xmlBody = xmlBody + ConnectData.xmlTag("5509","A");
            
            // Example: with total_count_s "10" and received_count_s "3", a 5596 tag wrapping
            // 559601=10 and 559603=3 is appended. If either string is empty, no 5596 tag is sent.
            if(total_count_s.equals("") == false 
            && received_count_s.equals("") == false){
            	String countsXml = "";
				countsXml = countsXml + ConnectData.xmlTag("559601",total_count_s);
				countsXml = countsXml + ConnectData.xmlTag("559603",received_count_s);
				
				xmlBody = xmlBody + ConnectData.xmlTag("5596",countsXml);
			}
            
            // Only the inner Trans XML is URL-encoded, so its angle brackets travel as escaped
            // text inside receiveData instead of becoming SOAP elements.
            soapstring = soapstring + URLEncoder.encode("<Trans>" + xmlBody + "</Trans>","utf-8");
    		
    		String soapFooter = 
    		"</receiveData>" + 
    		"</ChiefPosService>" + 
    		"</soap:Body>" + 
    		"</soap:Envelope>";
    		
    		soapstring = soapstring + soapFooter;
    		
    		String resultString = HttpConnectUtils.HttpConnectAddSoap(soapstring);
    		
    		// These are the exact opening and closing wrappers of the reply. replace drops only
    		// literal matches, leaving the encoded result text, which is then URL-decoded into the
    		// TransXML document.
    		String[] envelopeParts = {"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><ChiefPosServiceResponse xmlns=\"http://payservice.example/\"><ChiefPosServiceResult>",
    			"</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>"};
    		
    		resultString = resultString.replace(envelopeParts[0],"");
    		resultString = resultString.replace(envelopeParts[1],"");
    		resultString = URLDecoder.decode(resultString,"utf-8");
    		
			xmlparser = new XMLParser();
	    	doc = xmlparser.getDomElement(resultString);
	    	// Each TransXML element is handled in turn; rows from every successful element go into
	    	// one list, while responseCode and errorMsg end up holding the last element's values.
	    	nl = doc.getElementsByTagName("TransXML");
	    	mReceiptDetailItemList = new ArrayList<ReceiptDetailItem>();
	    	
	    	for(int m=0;m<nl.getLength();m++){
	    		Element item = (Element)nl.item(m);
	    		
	    		responseCode = xmlparser.getValue(item,"T3900");
	    		if(responseCode != null
				&& responseCode.equals("00")){ //交易成功
				
					// The rows are the T5542 of the current TransXML item, and each field is read as
					// the i-th match under that item.
					NodeList nlT5542 = item.getElementsByTagName("T5542");
					
					if(nlT5542.getLength() > 0){
						for(int i=0;i<nlT5542.getLength();i++){
							ReceiptDetailItem mReceiptDetailItem = new ReceiptDetailItem();
							
							String t554201 = xmlparser.getChildValue(item,"T554201",i);
							String t554202 = xmlparser.getChildValue(item,"T554202",i);
							String t554203 = xmlparser.getChildValue(item,"T554203",i);
							String t554204 = xmlparser.getChildValue(item,"T554204",i);
							String t554205 = xmlparser.getChildValue(item,"T554205",i);
							String t554207 = xmlparser.getChildValue(item,"T554207",i);
							String t554208 = xmlparser.getChildValue(item,"T554208",i);
							String t554209 = xmlparser.getChildValue(item,"T554209",i);
							String t554210 = xmlparser.getChildValue(item,"T554210",i);
							String t554213 = xmlparser.getChildValue(item,"T554213",i);
							String t554214 = xmlparser.getChildValue(item,"T554214",i);
							String t554217 = xmlparser.getChildValue(item,"T554217",i);
							String t554218 = xmlparser.getChildValue(item,"T554218",i);
							String t554219 = xmlparser.getChildValue(item,"T554219",i);
							String t554220 = xmlparser.getChildValue(item,"T554220",i);
							String t554221 = xmlparser.getChildValue(item,"T554221",i);
							String t554222 = xmlparser.getChildValue(item,"T554222",i);
							String t554223 = xmlparser.getChildValue(item,"T554223",i);
							String t554224 = xmlparser.getChildValue(item,"T554224",i);
							String t554225 = xmlparser.getChildValue(item,"T554225",i);
							String t554226 = xmlparser.getChildValue(item,"T554226",i);
							
							// T554201 and T554210 go through formatTheNumber when present and
							// non-empty and become "0" otherwise; every other field only goes
							// through checkStringNotNull before being set on the item.
							t554201 = (t554201 != null && t554201.equals("") == false) ? StringParser.formatTheNumber(t554201) : "0";
							
							t554202 = StringCheck.checkStringNotNull(t554202);
							t554203 = StringCheck.checkStringNotNull(t554203);
							t554204 = StringCheck.checkStringNotNull(t554204);
							t554205 = StringCheck.checkStringNotNull(t554205);
							t554207 = StringCheck.checkStringNotNull(t554207);
							t554208 = StringCheck.checkStringNotNull(t554208);
							t554209 = StringCheck.checkStringNotNull(t554209);
							t554210 = (t554210 != null && t554210.equals("") == false) ? StringParser.formatTheNumber(t554210) : "0";
							t554213 = StringCheck.checkStringNotNull(t554213);
							t554214 = StringCheck.checkStringNotNull(t554214);
							t554217 = StringCheck.checkStringNotNull(t554217);
							t554218 = StringCheck.checkStringNotNull(t554218);
							t554219 = StringCheck.checkStringNotNull(t554219);
							t554220 = StringCheck.checkStringNotNull(t554220);
							t554221 = StringCheck.checkStringNotNull(t554221);
							t554222 = StringCheck.checkStringNotNull(t554222);
							t554223 = StringCheck.checkStringNotNull(t554223);
							t554224 = StringCheck.checkStringNotNull(t554224);
							t554225 = StringCheck.checkStringNotNull(t554225);
							t554226 = StringCheck.checkStringNotNull(t554226);
							
							mReceiptDetailItem.setT554201(t554201);
							mReceiptDetailItem.setT554202(t554202);
							mReceiptDetailItem.setT554203(t554203);
							mReceiptDetailItem.setT554204(t554204);
							mReceiptDetailItem.setT554205(t554205);
							mReceiptDetailItem.setT554207(t554207);
							mReceiptDetailItem.setT554208(t554208);
							mReceiptDetailItem.setT554209(t554209);
							mReceiptDetailItem.setT554210(t554210);
							mReceiptDetailItem.setT554213(t554213);
							mReceiptDetailItem.setT554214(t554214);
							mReceiptDetailItem.setT554217(t554217);
							mReceiptDetailItem.setT554218(t554218);	
							mReceiptDetailItem.setT554219(t554219);	
							mReceiptDetailItem.setT554220(t554220);	
							mReceiptDetailItem.setT554221(t554221);	
							mReceiptDetailItem.setT554222(t554222);	
							mReceiptDetailItem.setT554223(t554223);	
							mReceiptDetailItem.setT554224(t554224);	
							mReceiptDetailItem.setT554225(t554225);
							mReceiptDetailItem.setT554226(t554226);
							
							Element row = (Element)nlT5542.item(i);
							
							// The loop bound is the number of T554211 elements in the whole
							// document, while each value is read at index j under the current row.
							// Null or empty results are skipped, and the list is set only when the
							// document has at least one T554211, so otherwise the item keeps its
							// default.
							NodeList nlT554211 = doc.getElementsByTagName("T554211");
							if(nlT554211.getLength() > 0){
								ArrayList<String> T554211List = new ArrayList<String>();
								for(int j=0;j<nlT554211.getLength();j++){
									String val = xmlparser.getChildValue(row,"T554211",j);
									if(val != null && val.equals("") == false)
										T554211List.add(val);
								}
								mReceiptDetailItem.setT554211(T554211List);
							}
							
							// Same handling as T554211: the bound is the document-wide T554212
							// count, values come from the current row, and empty results are
							// dropped.
							NodeList nlT554212 = doc.getElementsByTagName("T554212");
							if(nlT554212.getLength() > 0){
								ArrayList<String> T554212List = new ArrayList<String>();
								for(int j=0;j<nlT554212.getLength();j++){
									String val = xmlparser.getChildValue(row,"T554212",j);
									if(val != null && val.equals("") == false)
										T554212List.add(val);
								}
								mReceiptDetailItem.setT554212(T554212List);
							}
							
							mReceiptDetailItemList.add(mReceiptDetailItem);
						}
					}	

					// T5596 is read only inside a successful TransXML element. Each one overwrites
					// the static CountItem values, so with several, the last one wins.
					NodeList nlT5596 = item.getElementsByTagName("T5596");
					if(nlT5596.getLength() > 0){
						for(int m2=0;m2<nlT5596.getLength();m2++){
							String T559601 = xmlparser.getChildValue(item,"T559601",m2);
							String T559602 = xmlparser.getChildValue(item,"T559602",m2);
							String T559603 = xmlparser.getChildValue(item,"T559603",m2);
							String T559604 = xmlparser.getChildValue(item,"T559604",m2);
							
							int total_count = 0;
							int sent_count = 0;
							int received_count = 0;
							int record_count = 0;
							
							// A count becomes an int only when checkIsNumber accepts it and
							// otherwise stays 0; for example T559601 "12" gives total_count 12,
							// and a missing T559602 leaves sent_count 0.
							if(StringCheck.checkIsNumber(T559601))
								total_count = Integer.valueOf(T559601);
							if(StringCheck.checkIsNumber(T559602))
								sent_count = Integer.valueOf(T559602);
							if(StringCheck.checkIsNumber(T559603))
								received_count = Integer.valueOf(T559603);
							if(StringCheck.checkIsNumber(T559604))
								record_count = Integer.valueOf(T559604);
							
							CountItem.setTotal_count(total_count);
							CountItem.setSent_count(sent_count);
							CountItem.setReceived_count(received_count);
							CountItem.setRecord_count(record_count);
						}
					}
				}
				
				// This runs for every TransXML element, successful or not: a missing or empty
				// T3900 is turned into "96", so it is reported as a failure below.
				if(responseCode == null || responseCode.equals(""))
					responseCode = "96";
				String tempErrorMsg = xmlparser.getValue(item,"T3920");
				if(tempErrorMsg != null && tempErrorMsg.equals("") == false)
					errorMsg = tempErrorMsg;
			}
    		
			// With no TransXML element, responseCode is still null here, so this call throws and the
			// NullPointerException handler broadcasts -2.
			if(responseCode.equals("00") == false){
				// Reached when the last element's code is not "00", including the "96" set above.
				// The code and the last non-empty error text travel under ApiResponseCode and
				// ApiResponseErrorMsg.
				Intent mIntent = new Intent();
				mIntent.setAction("API_RESPONSE_CODE_FAILED");
				mIntent.putExtra("ApiResponseCode",responseCode);	
				mIntent.putExtra("ApiResponseErrorMsg",errorMsg);
				
				// A failure returns null, after the broadcast when there is a context.
				if(mContext == null)
					return null;
				else
					mContext.sendBroadcast(mIntent);
				return null;
			}
			
	    }catch(ClientProtocolException e){
			// ClientProtocolException and SocketTimeoutException both extend IOException, so their
			// clauses must stay ahead of the IOException clause to get their own codes -10 and
			// -11; Java rejects them as unreachable if placed after it.
			e.printStackTrace();
			
			Intent mIntent = new Intent();
			mIntent.setAction("API_RESPONSE_CODE_FAILED");
			mIntent.putExtra("ApiResponseCode","-10");	
			mIntent.putExtra("ApiResponseErrorMsg","網路發生錯誤，請稍後再試。(-10)");
			
			if(mContext == null)
				return null;
			else
				mContext.sendBroadcast(mIntent);
	    	return null;
	    }catch(SocketTimeoutException e){
	    	// A read or connect timeout reports -11 with the same message text as the other
	    	// network failures.
	    	e.printStackTrace();
	    	
	    	Intent mIntent = new Intent();
	    	mIntent.setAction("API_RESPONSE_CODE_FAILED");
			mIntent.putExtra("ApiResponseCode","-11");	
			mIntent.putExtra("ApiResponseErrorMsg","網路發生錯誤，請稍後再試。(-11)");
			
			if(mContext == null)
				return null;
			else
				mContext.sendBroadcast(mIntent);
	    	return null; 
    	}catch(IOException e){
    		// Any other I/O failure, including a failure to URL-encode or decode, reports -4.
    		e.printStackTrace();
    		
    		Intent mIntent = new Intent();
    		mIntent.setAction("API_RESPONSE_CODE_FAILED");
			mIntent.putExtra("ApiResponseCode","-4");	
			mIntent.putExtra("ApiResponseErrorMsg","網路發生錯誤，請稍後再試。(-4)");
			
			if(mContext == null)
				return null;
			else
				mContext.sendBroadcast(mIntent);
    		return null;
    	}catch(NullPointerException e){
    		// A null reached anywhere in building, sending or parsing reports -2, the same
    		// broadcast shape as the other failures.
    		e.printStackTrace();
    		
    		Intent mIntent = new Intent();
    		mIntent.setAction("API_RESPONSE_CODE_FAILED");
			mIntent.putExtra("ApiResponseCode","-2");	
			mIntent.putExtra("ApiResponseErrorMsg","網路發生錯誤，請稍後再試。(-2)");
			
			if(mContext == null)
				return null;
			else
				mContext.sendBroadcast(mIntent);
    		return null;
    	}catch(Exception e){
    		// Any remaining exception reports -1; setting the action after the extras does not
    		// change the intent that is sent.
    		e.printStackTrace();
    		
    		Intent mIntent = new Intent();
    		mIntent.putExtra("ApiResponseCode","-1");	
			mIntent.putExtra("ApiResponseErrorMsg","網路發生錯誤，請稍後再試。(-1)");
			mIntent.setAction("API_RESPONSE_CODE_FAILED");
			
			if(mContext == null)
				return null;
			else
				mContext.sendBroadcast(mIntent);
    		return null;
    	}
    		
		// Reached only when the last TransXML element's code was "00"; the list holds one item per
		// T5542 row across all successful elements and may be empty.
		return mReceiptDetailItemList;
	}
	
	
	
}
