/*
 * Sends the taxi-call app's requests to the call server as JSON POSTs and copies the replies into
 * the shared DataMgr singleton. Each public req method snapshots its arguments, mostly the call id
 * and phone number from DataMgr, and starts an AsyncTask whose doInBackground calls a private
 * background method. That method builds a header/body envelope, posts it through sendJSon, checks
 * the reply header and, on success, stores the parsed fields in DataMgr. It then reports a
 * done-message code and a JSON_SUCCESS or JSON_FAIL result to three handlers through sendJsonEnd,
 * for failed or unparsable replies as well. A separate version check fetches a version document
 * and asks for an app update when the server's version code is higher.
 */
package com.galtevik.app.galtevik_customer.JSON;

import android.os.AsyncTask;

import com.galtevik.app.galtevik_customer.Adapter.NoticeContent;
import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.GalteVikLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own. Every parsed result is written into DataMgr, so callers read the
 * outcome there after the matching end message arrives.
 */
public class JSONHelper {
	/**
	 * Passes nine values as one String varargs array in a fixed order. CallAsyncTask reads them
	 * back by index 0 to 8, so the two lists must change together. The phone number is read from
	 * DataMgr here, on the calling thread.
	 */
	public static void reqCall(String strStartNm, String strStartAddress, String strStartPosX, String strStartPosY,
							   String strEndNm, String strEndAddress, String strEndPosX, String strEndPosY){
		CallAsyncTask task = new CallAsyncTask();
		task.execute(strStartNm, strStartAddress, strStartPosX, strStartPosY,
				strEndNm, strEndAddress, strEndPosX, strEndPosY,
				DataMgr.getInstance().getTelNo());
	}
	/**
	 * The call id and phone number are read when the task is created, so a later change in DataMgr
	 * does not affect a request that is already queued.
	 */
	public static void reqCallPos(){
		CallPosAsyncTask task = new CallPosAsyncTask();
		task.execute(DataMgr.getInstance().getCallId(),	DataMgr.getInstance().getTelNo());
	}
	/**
	 * Uses the same snapshot of call id and phone number as reqCallPos. The cause code is chosen
	 * later, on the worker thread.
	 */
	public static void reqCallCancel(){
		CallCancelAsyncTask task = new CallCancelAsyncTask();
		task.execute(DataMgr.getInstance().getCallId(),	DataMgr.getInstance().getTelNo());
	}
	/**
	 * Asks for the full call status, including driver and car details, for the current call id.
	 */
	public static void reqCallStatus(){
		CallStatusAsyncTask task = new CallStatusAsyncTask();
		task.execute(DataMgr.getInstance().getCallId(),	DataMgr.getInstance().getTelNo());
	}
	/**
	 * strKindness is sent unchanged as the body's level field.
	 */
	public static void reqCallKindnessDriver(String strKindness){
		CallKindnessDriverAsyncTask task = new CallKindnessDriverAsyncTask();
		task.execute(DataMgr.getInstance().getCallId(),	DataMgr.getInstance().getTelNo(), strKindness);
	}
	/**
	 * Starts the config request that refreshes the cycle values, the notice headline and the
	 * notice list in DataMgr.
	 */
	public static void reqConfigInfo(String strNotyDt){
		ConfigInfoAsyncTask task = new ConfigInfoAsyncTask();
		task.execute(DataMgr.getInstance().getTelNo(), strNotyDt);
	}
	/**
	 * Posts body as JSON and returns the whole response text. It returns null when the status is
	 * not 200, the body is empty, or an IOException occurs; a timeout also arrives as an
	 * IOException. It blocks, so it must run off the UI thread, which the AsyncTask callers
	 * ensure.
	 */
	private static String sendJSon(JSONObject body, String strURI){
		//HTTP Post
		String strReturnVal = null;
		HttpURLConnection urlConnection = null;
		try{
			URL url = new URL(strURI);
			urlConnection = (HttpURLConnection)url.openConnection();
			// 1000 * 20 milliseconds gives 20 seconds for connecting and 20 seconds for each read.
			urlConnection.setConnectTimeout(1000 * 20);
			urlConnection.setReadTimeout(1000 * 20);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			urlConnection.setRequestProperty("Accept", "application/json");
			// Every request carries this fixed app-code header along with the JSON content and
			// accept types.
			urlConnection.setRequestProperty("reqAppCode", "navicallapp");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			OutputStream os = urlConnection.getOutputStream();
			if(os != null){
				// getBytes() uses the platform default charset, which on Android is UTF-8,
				// matching the declared content type.
				os.write(body.toString().getBytes());
				os.flush();
				// Any status other than 200 leaves the result null without reading the body, so
				// callers treat it the same as a network failure.
				if(HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()){
					//Get Data
					InputStream is = urlConnection.getInputStream();
					if(is != null){
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] byteBuffer = new byte[512];
						// Reads in chunks of up to 512 bytes until read returns -1. For example, a
						// 1200-byte reply can arrive as 512 + 512 + 176, though read may return
						// fewer bytes per pass.
						for(;;){
							int nLength = is.read(byteBuffer, 0, byteBuffer.length);
							if(-1 == nLength){
								break;
							}
							baos.write(byteBuffer, 0, nLength);
						}
						// An empty body gives null rather than an empty string, so callers skip
						// parsing.
						if(baos.size() > 0){
							byte[] byteData = baos.toByteArray();
							// The text is decoded with the platform default charset.
							strReturnVal = new String(byteData);
						}
					}
				}
			}
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(urlConnection != null){
				// Disconnects in finally, so the connection is released on success, on a non-200
				// status and on an IOException.
				urlConnection.disconnect();
			}
		}
		return strReturnVal;
	}
 	/**
 	 * Requests a new immediate taxi call. It returns JSON_SUCCESS only if the reply's resultMsg
 	 * equals RESULT_JSONSUCCESS and isCallreservation accepts the returned state; in that case the
 	 * call id and state are stored and the trip is saved through saveCallId. Missing keys or a
 	 * non-JSON reply throw JSONException, which is swallowed and leaves JSON_FAIL.
 	 */
 	private static int backgroundCall(String strStartNm, String strStartAddress, String strStartPosX, String strStartPosY,
									   String strEndNm, String strEndAddress, String strEndPosX, String strEndPosY,
									   String strTelNo){
 		int nReslut = DataMgr.JSON_FAIL;
 		try{
 			//hearder
 			JSONObject call = new JSONObject();
 			JSONObject header = new JSONObject();
 			JSONObject box = new JSONObject();
 			// Every request uses this same header shape: a fixed area code and the caller's phone
 			// number under header.reqHeader.
 			box.put("areaCd", "00001");
 			box.put("telNo", strTelNo);
 			header.put("reqHeader", box);
 			call.put("header", header);
 			
 			//body
 			JSONObject body = new JSONObject();
 			box = new JSONObject();
 			box.put("callType", GalteVikDefine.CALLTYPE_CUSTOMER);
 			box.put("rsvYN", "N");
			box.put("rsvDateTime", GalteVikDefine.getCurTime("yyyyMMddHHmmss"));
 			// The start and end addresses are not put into the request. They go only to saveCallId
 			// after a successful reply.
 			box.put("startNm", strStartNm);
            box.put("startPosX", strStartPosX);
            box.put("startPosY", strStartPosY);
 			box.put("endNm", strEndNm);
            box.put("endPosX", strEndPosX);
            box.put("endPosY", strEndPosY);
 			// carType, drvSex and smoke_yn are fixed constants, the same for every call.
 			box.put("carType", "00");
 			box.put("drvSex", "A");
 			box.put("smoke_yn", "N");
 			body.put("reqNewTaxiCall", box);
 			call.put("body", body);
 			GalteVikLog.d("call = " + call);
 			String strResponse = sendJSon(call, GalteVikDefine.getCallServer()+"/callappgw/NewTaxiCall");
 			GalteVikLog.d("call response = " + strResponse);
 			if(strResponse != null){
 				//parsing
 				JSONObject jsonResponse = new JSONObject(strResponse);
 				JSONObject jsonHeader = jsonResponse.getJSONObject("header");
 				JSONObject jsonBody =  jsonResponse.getJSONObject("body");

 				JSONObject resHeader = jsonHeader.getJSONObject("resHeader");
 				String strResultCd = resHeader.getString("resultCd");
 				String strResultMsg = resHeader.getString("resultMsg");

 				boolean bResultCd = false;
 				// Success is decided by comparing resultMsg, not resultCd, with
 				// RESULT_JSONSUCCESS. The same check is used by every request in this class.
 				bResultCd = DataMgr.RESULT_JSONSUCCESS.equals(strResultMsg);
 				if(true==bResultCd){
 					JSONObject resNewTaxiCall = jsonBody.getJSONObject("resNewTaxiCall");
 					String strCallId = resNewTaxiCall.getString("callId");
					String strState = resNewTaxiCall.getString("state");
					String strStateMsg = resNewTaxiCall.getString("stateMsg");

					boolean bResultState = false;
					// A successful reply whose state fails isCallreservation still yields
					// JSON_FAIL and leaves DataMgr unchanged.
					bResultState = DataMgr.getInstance().isCallreservation(strState);
					if(true==bResultState){
						DataMgr.getInstance().setCallInfo(strCallId, strState);
						DataMgr.getInstance().saveCallId(strCallId, strStartNm, strStartAddress, strStartPosX, strStartPosY,
								strEndNm, strEndAddress, strEndPosX, strEndPosY, "");
						nReslut = DataMgr.JSON_SUCCESS;
					}
 				}
 			}
 		}catch(JSONException ex){
		}
 		// Reported to all three handlers before returning, on success and failure alike.
 		sendJsonEnd(GalteVikDefine.MSG_END_CALL, nReslut);
 		return nReslut;
 	}
	/**
	 * Polls the taxi position for a call. On success it stores the state, car number, current
	 * position and takeon/takeoff times. It also works out which horizontal way the taxi is moving
	 * from the first and last posX in traceInfoList.
	 */
	private static int backgroundCallPos(String strReqCallId, String strTelNo){
		int nReslut = DataMgr.JSON_FAIL;
		try{
			//hearder
			JSONObject callpos = new JSONObject();
			JSONObject header = new JSONObject();
			JSONObject box = new JSONObject();
			box.put("areaCd", "00001");
			box.put("telNo", strTelNo);
			header.put("reqHeader", box);
			callpos.put("header", header);

			//body
			JSONObject body = new JSONObject();
			box = new JSONObject();
			box.put("callId", strReqCallId);
			body.put("reqSearchTaxiCallPos", box);
			callpos.put("body", body);
			GalteVikLog.d("callpos = " + callpos);
			String strResponse = sendJSon(callpos, GalteVikDefine.getCallServer()+"/callappgw/SearchTaxiCallPos");
			GalteVikLog.d("callpos response = " + strResponse);
			if(strResponse != null){
				//parsing
				JSONObject jsonResponse = new JSONObject(strResponse);
				JSONObject jsonHeader = jsonResponse.getJSONObject("header");
				JSONObject jsonBody =  jsonResponse.getJSONObject("body");

				JSONObject resHeader = jsonHeader.getJSONObject("resHeader");
				String strResultCd = resHeader.getString("resultCd");
				String strResultMsg = resHeader.getString("resultMsg");

				boolean bResultCd = false;
				bResultCd = DataMgr.RESULT_JSONSUCCESS.equals(strResultMsg);
				if(true==bResultCd){
					JSONObject resSearchTaxiCallPos = jsonBody.getJSONObject("resSearchTaxiCallPos");
					String strCallId = resSearchTaxiCallPos.getString("callId");
					String strState = resSearchTaxiCallPos.getString("state");
					String strCarNo = resSearchTaxiCallPos.getString("carNo");
					double dPosX = resSearchTaxiCallPos.getDouble("posX");
					double dPosY = resSearchTaxiCallPos.getDouble("posY");
					String strTakeon_time = "";
					String strTakeoff_time = "";
					// Both times are optional but are read in one try. If takeon_time is missing,
					// takeoff_time is not read either, and both stay empty.
					try{
						strTakeon_time = resSearchTaxiCallPos.getString("takeon_time");
						strTakeoff_time = resSearchTaxiCallPos.getString("takeoff_time");
					} catch(JSONException ex){
					}
					// Unlike the times, traceInfoList is required. If it is missing or is not a
					// valid array, the whole request fails with JSON_FAIL.
					String strtraceInfoList = resSearchTaxiCallPos.getString("traceInfoList");
					double dArrPosX = 0;
					double dArrPosY = 0;
					double dFirstPosX = 0;
					double dEndPosX = 0;
					JSONArray traceInfoJsonArr = new JSONArray(strtraceInfoList);
					// Only the first and last posX are used; posY is read just for logging. With
					// an empty list both stay 0, and with a single entry they are equal.
					for(int i=0; i<traceInfoJsonArr.length(); i++) {
						JSONObject childTraceInfo = traceInfoJsonArr.getJSONObject(i);
						dArrPosX = childTraceInfo.getDouble("posX");
						dArrPosY = childTraceInfo.getDouble("posY");
						if(0==i){
							dFirstPosX = dArrPosX;
						}
						if(traceInfoJsonArr.length()-1==i){
							dEndPosX = dArrPosX;
						}
						GalteVikLog.d("traceInfoList["+i+"]"+ dArrPosX + ", "+ dArrPosY);
					}
					GalteVikLog.d("posX["+ dFirstPosX + "->" + dEndPosX + "]");

					//우측방향 체크
					DataMgr.getInstance().setValidRight(false);
					// For example, a first posX of 127.0000 and a last of 127.0005 give taxiRight
					// true and, since 0.0005 > 0.0003, validRight true. A last posX of 127.0002
					// gives taxiRight true but validRight false. Equal values, including the
					// empty-list case of 0 and 0, take the else branch and set taxiRight false
					// with validRight false.
					if(dFirstPosX < dEndPosX){
						DataMgr.getInstance().setTaxiRight(true);
						if(dEndPosX - dFirstPosX > 0.0003) {
							DataMgr.getInstance().setValidRight(true);
						}
					}else{
						DataMgr.getInstance().setTaxiRight(false); //좌측
						if(dFirstPosX - dEndPosX > 0.0003) {
							DataMgr.getInstance().setValidRight(true);
						}
					}
					// The stored position is the reply's own posX/posY, not the last trace point.
					DataMgr.getInstance().setCallInfo(strCallId, strState, strCarNo, dPosX, dPosY, strTakeon_time, strTakeoff_time);
					nReslut = DataMgr.JSON_SUCCESS;
				}
			}
		}catch(JSONException ex){
		}
		sendJsonEnd(GalteVikDefine.MSG_END_CALLPOS, nReslut);
		return nReslut;
	}
	/**
	 * Cancels the call, choosing cause code 30 when DataMgr.isTakeon is true and 21 otherwise,
	 * each with its own message. Only the reply header is checked; no body is required.
	 */
	private static int backgroundCallCancel(String strReqCallId, String strTelNo){
		int nReslut = DataMgr.JSON_FAIL;
		try{
			//hearder
			JSONObject callcancel = new JSONObject();
			JSONObject header = new JSONObject();
			JSONObject box = new JSONObject();
			box.put("areaCd", "00001");
			box.put("telNo", strTelNo);
			header.put("reqHeader", box);
			callcancel.put("header", header);

			//body
			JSONObject body = new JSONObject();
			box = new JSONObject();
			box.put("callId", strReqCallId);
			if(true==DataMgr.getInstance().isTakeon()) {
				box.put("causeCd", "30");
				box.put("causeMsg", "고객 탑승실패");
			}
			else{
				box.put("causeCd", "21");
				box.put("causeMsg", "고객 콜 취소");
			}
			body.put("reqCancelTaxiCall", box);
			callcancel.put("body", body);
			GalteVikLog.d("callcancel = " + callcancel);
			String strResponse = sendJSon(callcancel, GalteVikDefine.getCallServer() + "/callappgw/CancelTaxiCall");
			GalteVikLog.d("callcancel response = " + strResponse);
			// A null reply (network error, non-200 status or empty body) is retried exactly once
			// with the same request.
			if(strResponse == null){
				strResponse = sendJSon(callcancel, GalteVikDefine.getCallServer()+"/callappgw/CancelTaxiCall");
				GalteVikLog.d("callcancel response2 = " + strResponse);
			}
			if(strResponse != null){
				//parsing
				JSONObject jsonResponse = new JSONObject(strResponse);
				JSONObject jsonHeader = jsonResponse.getJSONObject("header");

				JSONObject resHeader = jsonHeader.getJSONObject("resHeader");
				String strResultCd = resHeader.getString("resultCd");
				String strResultMsg = resHeader.getString("resultMsg");

				boolean bResultCd = false;
				bResultCd = DataMgr.RESULT_JSONSUCCESS.equals(strResultMsg);
				if(true==bResultCd){
					nReslut = DataMgr.JSON_SUCCESS;
				}
			}
		}catch(JSONException ex){
		}
		// Local call info is cleared with the true flag whatever the server answered, so it is
		// gone even when JSON_FAIL is reported.
		DataMgr.getInstance().clearCallInfo(true, strReqCallId);
		sendJsonEnd(GalteVikDefine.MSG_END_CALLCANCEL, nReslut);
		return nReslut;
	}
	/**
	 * Fetches the full call status. On success it stores the state, car model, car number, driver
	 * name and phone, position and times through one setCallInfo call.
	 */
	private static int backgroundCallStatus(String strReqCallId, String strTelNo){
		int nReslut = DataMgr.JSON_FAIL;
		try{
			//hearder
			JSONObject callstatus = new JSONObject();
			JSONObject header = new JSONObject();
			JSONObject box = new JSONObject();
			box.put("areaCd", "00001");
			box.put("telNo", strTelNo);
			header.put("reqHeader", box);
			callstatus.put("header", header);

			//body
			JSONObject body = new JSONObject();
			box = new JSONObject();
			box.put("callId", strReqCallId);
			body.put("reqSearchTaxiCallStatus", box);
			callstatus.put("body", body);
			GalteVikLog.d("callstatus = " + callstatus);
			String strResponse = sendJSon(callstatus, GalteVikDefine.getCallServer()+"/callappgw/SearchTaxiCallStatus");
			GalteVikLog.d("callstatus response = " + strResponse);
			if(strResponse != null){
				//parsing
				JSONObject jsonResponse = new JSONObject(strResponse);
				JSONObject jsonHeader = jsonResponse.getJSONObject("header");
				JSONObject jsonBody =  jsonResponse.getJSONObject("body");

				JSONObject resHeader = jsonHeader.getJSONObject("resHeader");
				String strResultCd = resHeader.getString("resultCd");
				String strResultMsg = resHeader.getString("resultMsg");

				boolean bResultCd = false;
				bResultCd = DataMgr.RESULT_JSONSUCCESS.equals(strResultMsg);
				if(true==bResultCd){
					JSONObject jsonSearchTaxiCallStatus = jsonBody.getJSONObject("resSearchTaxiCallStatus");
					String strCallId = jsonSearchTaxiCallStatus.getString("callId");
					String strState = jsonSearchTaxiCallStatus.getString("state");
					String strStateMsg = jsonSearchTaxiCallStatus.getString("stateMsg");
					String strCarType = "";
					String strCarModel = "";
					String strCarNo = "";
					String strDrvNm = "";
					String strDrvTNo= "";
					String strDrvSex = "";
					String strDrvSmoke= "";
					double dPosX= 0.0f;
					double dPosY= 0.0f;
					String strTakeon_time = "";
					String strTakeoff_time = "";
					// The optional car and driver fields are read in order inside one try, and the
					// first missing key stops the rest. For example, a missing drvNm leaves drvNm,
					// drvTNo, drvSex, drvSmoke and the position at their defaults, while carType,
					// carModel and carNo keep the values already read.
					try{
						strCarType = jsonSearchTaxiCallStatus.getString("carType");
						strCarModel = jsonSearchTaxiCallStatus.getString("carModel");
						strCarNo = jsonSearchTaxiCallStatus.getString("carNo");
						strDrvNm = jsonSearchTaxiCallStatus.getString("drvNm");
						strDrvTNo = jsonSearchTaxiCallStatus.getString("drvTNo");
						strDrvSex = jsonSearchTaxiCallStatus.getString("drvSex");
						strDrvSmoke = jsonSearchTaxiCallStatus.getString("drvSmoke");
						dPosX = jsonSearchTaxiCallStatus.getDouble("posX");
						dPosY = jsonSearchTaxiCallStatus.getDouble("posY");
					} catch(JSONException ex){
					}
					// The times are read in their own try, so missing driver fields do not stop
					// them from being read.
					try{
						strTakeon_time = jsonSearchTaxiCallStatus.getString("takeon_time");
						strTakeoff_time = jsonSearchTaxiCallStatus.getString("takeoff_time");
					} catch(JSONException ex){
					}
					// When the optional fields were absent, the empty-string and 0.0 defaults are
					// stored in place of them.
					DataMgr.getInstance().setCallInfo(strCallId, strState, strCarModel, strCarNo, strDrvNm, strDrvTNo,
							dPosX, dPosY, strTakeon_time, strTakeoff_time);
					nReslut = DataMgr.JSON_SUCCESS;
				}
			}
		}catch(JSONException ex){
		}
		sendJsonEnd(GalteVikDefine.MSG_END_CALLSTATUS, nReslut);
		return nReslut;
	}
	/**
	 * Sends a rating level for the call. On success it clears the call info with false as the
	 * first flag. The cancel path passes true and clears even on failure.
	 */
	private static int backgroundCallKindness(String strReqCallId, String strTelNo, String strKindness){
		int nReslut = DataMgr.JSON_FAIL;
		try{
			//hearder
			JSONObject callkindness = new JSONObject();
			JSONObject header = new JSONObject();
			JSONObject box = new JSONObject();
			box.put("areaCd", "00001");
			box.put("telNo", strTelNo);
			header.put("reqHeader", box);
			callkindness.put("header", header);

			//body
			JSONObject body = new JSONObject();
			box = new JSONObject();
			box.put("callId", strReqCallId);
			box.put("level", strKindness);
			body.put("reqKindnessDriver", box);
			callkindness.put("body", body);
			GalteVikLog.d("kindness = " + callkindness);
			String strResponse = sendJSon(callkindness, GalteVikDefine.getCallServer()+"/callappgw/KindnessDriver");
			GalteVikLog.d("kindness response = " + strResponse);
			if(strResponse != null){
				//parsing
				JSONObject jsonResponse = new JSONObject(strResponse);
				JSONObject jsonHeader = jsonResponse.getJSONObject("header");
				JSONObject jsonBody =  jsonResponse.getJSONObject("body");

				JSONObject resHeader = jsonHeader.getJSONObject("resHeader");
				String strResultCd = resHeader.getString("resultCd");
				String strResultMsg = resHeader.getString("resultMsg");

				boolean bResultCd = false;
				bResultCd = DataMgr.RESULT_JSONSUCCESS.equals(strResultMsg);
				if(true==bResultCd){
					// Call info is cleared only after a confirmed reply; a failed rating leaves it
					// in place.
					DataMgr.getInstance().clearCallInfo(false, strReqCallId);
					nReslut = DataMgr.JSON_SUCCESS;
				}
			}
		}catch(JSONException ex){
		}
		sendJsonEnd(GalteVikDefine.MSG_END_KINDNESS, nReslut);
		return nReslut;
	}
	/**
	 * Loads configuration: the two cycle values, an optional notice headline and the notice list,
	 * all stored in DataMgr.
	 */
	private static int backgroundConfigInfo(String strTelNo, String strNotyDt){
		int nReslut = DataMgr.JSON_FAIL;
		try{
			//hearder
			JSONObject configinfo = new JSONObject();
			JSONObject header = new JSONObject();
			JSONObject box = new JSONObject();
			box.put("areaCd", "00001");
			box.put("telNo", strTelNo);
			header.put("reqHeader", box);
			configinfo.put("header", header);

			//body
			JSONObject body = new JSONObject();
			box = new JSONObject();
			box.put("callType", GalteVikDefine.CALLTYPE_CUSTOMER);
			box.put("noty_dt", "");

			body.put("reqConfigInfo", box);
			configinfo.put("body", body);
			GalteVikLog.d("configinfo = " + configinfo);
			String strResponse = sendJSon(configinfo, GalteVikDefine.getCallServer() + "/callappgw/ConfigInfo");
			GalteVikLog.d("configinfo response = " + strResponse);
			if(strResponse != null){
				//parsing
				JSONObject jsonResponse = new JSONObject(strResponse);
				JSONObject jsonHeader = jsonResponse.getJSONObject("header");
				JSONObject jsonBody =  jsonResponse.getJSONObject("body");

				JSONObject resHeader = jsonHeader.getJSONObject("resHeader");
				String strResultCd = resHeader.getString("resultCd");
				String strResultMsg = resHeader.getString("resultMsg");

				boolean bResultCd = false;
				bResultCd = DataMgr.RESULT_JSONSUCCESS.equals(strResultMsg);
				if(true==bResultCd){
					JSONObject resConfigInfo = jsonBody.getJSONObject("resConfigInfo");
					long lCycle_takeon_before = resConfigInfo.getLong("cycle_takeon_before");
					long lCycle_takeon_after = resConfigInfo.getLong("cycle_takeon_after");
					// The cycle values are stored before the notice fields are parsed, so they
					// stay set even if a later step fails the request.
					DataMgr.getInstance().setCycleTakeonBefore(lCycle_takeon_before);
					DataMgr.getInstance().setCycleTakeonAfter(lCycle_takeon_after);
					String strNotyMsg = resConfigInfo.getString("notymsg");
					// notymsg is split on semicolons and applied only when there are at least two
					// parts. "Title;Body;Extra" sets the title to Title and the message to Body,
					// and the rest is ignored. "Title" or "Title;" leaves the previous values,
					// because split drops trailing empty parts.
					String[] arrNotyMsg = strNotyMsg.split(";");
					if(arrNotyMsg.length>1){
						DataMgr.getInstance().setNotyTitle(arrNotyMsg[0]);
						DataMgr.getInstance().setNotyMsg(arrNotyMsg[1]);
					}

					String strNotyInfoList = resConfigInfo.getString("notyInfoList");
					JSONArray jsonArr = new JSONArray(strNotyInfoList);
					ArrayList<NoticeContent> arrNoticeContent = new ArrayList<>();
					// Every entry needs noticeId, dateTime and title. One bad entry fails the
					// whole request, and no notice list is stored.
					for(int i=0; i<jsonArr.length(); i++){
						JSONObject jsonChild = jsonArr.getJSONObject(i);
						int nNoticeId = jsonChild.getInt("noticeId");
						String strDateTime = jsonChild.getString("dateTime");
						String strTitle = jsonChild.getString("title");
						NoticeContent noticeContent = new NoticeContent(strTitle, nNoticeId, strDateTime, false);
						arrNoticeContent.add(noticeContent);

						// The last entry's dateTime is saved. It is picked by position in the
						// array, not by comparing dates.
						if(jsonArr.length()-1==i){
							DataMgr.getInstance().saveNotyDt(strDateTime);
						}
					}
					// An empty list clears the stored notices by setting null rather than an empty
					// list.
					if(arrNoticeContent.size()>0){
						DataMgr.getInstance().setArrNoticeContent(arrNoticeContent);
					}else{
						DataMgr.getInstance().setArrNoticeContent(null);
					}
					nReslut = DataMgr.JSON_SUCCESS;
				}
			}
		}catch(JSONException ex){
		}
		sendJsonEnd(GalteVikDefine.MSG_END_CONFIGINFO, nReslut);
		return nReslut;
	}
	/**
	 * Runs checkLatestUpdateVersion on a background task, because that method does blocking
	 * network I/O.
	 */
	public static void checkAppVersion(String strPackageName, String strAppVersion){
		CheckAppVersionAsyncTask task = new CheckAppVersionAsyncTask();
		task.execute(strPackageName, strAppVersion);
	}
	/**
	 * Fetches a version document for strPackageName and compares its versionCode with
	 * strAppVersion as converted by GalteVikDefine.getInt. A thrown network error or a null
	 * connection returns with no message. Otherwise the method either returns after handing
	 * MSG_REQ_APPUPDATE to a handler or ends by sending MSG_RES_LATESTVERSION.
	 */
	public static void checkLatestUpdateVersion(String strPackageName, String strAppVersion){
		String strResp = "";
		HttpURLConnection connection = null;
		try{
			URL url = new URL("http://www.taxicall.example/app/version/" + strPackageName + ".html");
			connection = (HttpURLConnection)url.openConnection();
			if(connection==null){
				return;
			}
			connection.setConnectTimeout(5000);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			// A non-200 status leaves strResp empty, so the parse below throws and the method
			// reports MSG_RES_LATESTVERSION.
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader buffR = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				while(true) {
					String strRead = buffR.readLine();
					if (strRead == null) {
						break;
					}
					// Lines are joined without separators, which does not change how the JSON
					// parses.
					strResp = strResp + strRead;
				}
				buffR.close();
			}
			connection.disconnect();
		}catch(Exception ex){
			ex.printStackTrace();
			if(connection != null){
				connection.disconnect();
			}
			return;
		}
		GalteVikLog.d(strResp);
		try{
			JSONObject jsonResponse = new JSONObject(strResp);
			JSONObject jsonVersion = jsonResponse.getJSONObject("version");
			int nServerVersionCode = jsonVersion.getInt("versionCode");
			String strServerVersionName = jsonVersion.getString("versionName");
			int nAppVersionCode = GalteVikDefine.getInt(strAppVersion);
			int nCheckVerison = DataMgr.getInstance().getCheckVersion();
			GalteVikLog.d("server : " + nServerVersionCode + ", app : " + nAppVersionCode + ", check : " + nCheckVerison);
			// Both codes must be non-zero and the server's must be strictly higher, for example
			// server 12 and app 10.
			if(nServerVersionCode!=0 && nAppVersionCode!=0 && nServerVersionCode>nAppVersionCode) {
				boolean bRet = false;
				// The update request goes first to the CS handler. If that call returns true,
				// nothing else is sent.
				bRet = DataMgr.getInstance().sendEmptyMessageCS(GalteVikDefine.MSG_REQ_APPUPDATE);
				if(true==bRet){
					return;
				}else{
					// Otherwise the main handler is told only when no version was recorded yet or
					// a different one was, and the server code is then saved, so each server
					// version prompts once. With 12 saved and a server code of 12, the method
					// falls through to MSG_RES_LATESTVERSION.
					if(0==nCheckVerison) {
						DataMgr.getInstance().sendEmptyMessageMain(GalteVikDefine.MSG_REQ_APPUPDATE);
						DataMgr.getInstance().saveCheckVersion(nServerVersionCode);
						return;
					}else if(nCheckVerison!=nServerVersionCode){
						DataMgr.getInstance().sendEmptyMessageMain(GalteVikDefine.MSG_REQ_APPUPDATE);
						DataMgr.getInstance().saveCheckVersion(nServerVersionCode);
						return;
					}
				}
			}
		}catch(JSONException ex){
		}
		// Reached when no update is needed, when the same version was already prompted, or when
		// the document does not parse.
		DataMgr.getInstance().sendEmptyMessageCS(GalteVikDefine.MSG_RES_LATESTVERSION);
	}
	/**
	 * The returned 1 carries no meaning; the outcome goes out as handler messages. The other
	 * overridden callbacks only call super.
	 */
	public static class CheckAppVersionAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			checkLatestUpdateVersion(params[0], params[1]);
			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Maps params by index in the order reqCall passes them. Results reach the screens through
	 * sendJsonEnd inside the background method, not through onPostExecute.
	 */
	public static class CallAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return JSONHelper.backgroundCall(params[0], params[1], params[2], params[3], params[4], params[5],
					params[6], params[7], params[8]);
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer integer){
			super.onPostExecute(integer);
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
	}
	/**
	 * params[0] is the call id and params[1] the phone number, in the order reqCallPos passes
	 * them.
	 */
	public static class CallPosAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return JSONHelper.backgroundCallPos(params[0], params[1]);
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer integer){
			super.onPostExecute(integer);
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
	}
	/**
	 * Same parameter order as the position task. The cancel cause is decided inside
	 * backgroundCallCancel.
	 */
	public static class CallCancelAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return JSONHelper.backgroundCallCancel(params[0], params[1]);
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer integer){
			super.onPostExecute(integer);
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
	}
	/**
	 * params[0] is the call id and params[1] the phone number, in the order reqCallStatus passes
	 * them.
	 */
	public static class CallStatusAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return JSONHelper.backgroundCallStatus(params[0], params[1]);
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer integer){
			super.onPostExecute(integer);
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
	}
	/**
	 * params[2] is the rating level, added after the call id and phone number by
	 * reqCallKindnessDriver.
	 */
	public static class CallKindnessDriverAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return JSONHelper.backgroundCallKindness(params[0], params[1], params[2]);
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer integer){
			super.onPostExecute(integer);
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
	}
	/**
	 * params[0] is the phone number and params[1] the notice date, in the order reqConfigInfo
	 * passes them.
	 */
	public static class ConfigInfoAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return JSONHelper.backgroundConfigInfo(params[0], params[1]);
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer integer){
			super.onPostExecute(integer);
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
	}
	/**
	 * Sends the same what/result pair, with 0 as the last argument, to the intro, main and
	 * taxi-move handlers. It is called from worker threads, so results reach those handlers as
	 * messages rather than as direct calls.
	 */
	public static void sendJsonEnd(int nWhat, int nResult){
		DataMgr.getInstance().sendMessageIntro(nWhat, nResult, 0);
		DataMgr.getInstance().sendMessageMain(nWhat, nResult, 0);
		DataMgr.getInstance().sendMessageTaximove(nWhat, nResult, 0);
	}
}
