/*
 * Shows a called taxi's approach and then the ride, choosing one of three layouts from the mode
 * held in the DataMgr singleton. onCreate binds the views, rebuilds the sub map inside
 * llTmapViewTaxiMove through TmapHelper, and registers taximoveHandler with DataMgr. Position and
 * status updates, path results, arrival times and dialog answers then reach the screen as handler
 * messages. The handler switches from the approach view to the boarding view once boarding is
 * reported, and leaves for MainActivity or RatingActivity when the call fails, is cancelled or
 * completes. onDestroy unregisters the handler, and onPause/onResume publish a paused flag to
 * DataMgr.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.HardwareMgr;
import com.galtevik.app.galtevik_customer.JSON.JSONHelper;
import com.galtevik.app.galtevik_customer.MainActivity;
import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.GalteVikLog;
import com.galtevik.app.galtevik_customer.R;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;
import com.cysanix.Tmap.TMapPoint;

public class TaxiMoveActivity extends Activity
{
	// UI
    private FrameLayout flTaxiMove;
    private LinearLayout llTmapViewTaxiMove;
    private LinearLayout llTaxiMove;
    private FrameLayout flTakeon;
    private Button btnChangeActTmap;
    private Button btnSendMsg;       // 문자 전송.
    private ImageButton btnFailtakeon; // 승차 실패
    private ImageButton btnChangeActTakeon;
    private CheckBox cbTakeonCurPos;

    private TextView tvTaxiMoveCarNo;
    private TextView tvTaxiMoveCarModel;
    private TextView tvTaxiMoveDrvNm;

    private TextView tvTakeonCarNo;
    private TextView tvTakeonCarModel;
    private TextView tvTakeonDrvNm;
    private TextView tvTakeonTaxiFare;
    private TextView tvTakeonArrivalTime;
    private TextView tvTakeoffTime;

    // 항목
    private Context taximoveContext = null;
    /**
     * Time in milliseconds of the last back press. Starting at 0 makes the first press always fall
     * outside the 1500 ms window.
     */
    private long lLastBackTime = 0;

    @Override
    public void onBackPressed()
    {
        // A second press within 1500 ms of the previous one sends the task back, finishes and
        // kills the process. A press at t+1200 ms after one at t exits. A press at t+2000 ms only
        // shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lLastBackTime < 1500) {
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else {
            Toast.makeText(this, "\'뒤로\' 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            lLastBackTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_move);

        // Without an application context in DataMgr, the shared call data is not set up. The
        // screen restarts from IntroActivity and returns before any view or map is touched.
        if ( DataMgr.getInstance().getApplicationContext() == null)
        {
        	Intent intent = new Intent(this, IntroActivity.class);
        	startActivity(intent); finish();
            return;
        }

        this.taximoveContext = this;

        // UI 로딩
        flTaxiMove = (FrameLayout)this.findViewById(R.id.flTaxiMove);
        llTmapViewTaxiMove = (LinearLayout)this.findViewById(R.id.llTmapViewTaxiMove);
        llTaxiMove = (LinearLayout)this.findViewById(R.id.llTaxiMove);
        flTakeon = (FrameLayout)this.findViewById(R.id.flTakeon);
        btnChangeActTmap = (Button)this.findViewById(R.id.btnChangeActTmap);
        btnSendMsg = (Button)this.findViewById(R.id.btnSendMsg);
        btnFailtakeon = (ImageButton)this.findViewById(R.id.btnFailtakeon); // 승차 실패
        btnChangeActTakeon = (ImageButton)this.findViewById(R.id.btnChangeActTakeon);
        cbTakeonCurPos = (CheckBox)this.findViewById(R.id.cbTakeonCurPos);

        tvTaxiMoveCarNo = (TextView)this.findViewById(R.id.tvTaxiMoveCarNo);
        tvTaxiMoveCarModel = (TextView)this.findViewById(R.id.tvTaxiMoveCarModel);
        tvTaxiMoveDrvNm = (TextView)this.findViewById(R.id.tvTaxiMoveDrvNm);

        tvTakeonCarNo = (TextView)this.findViewById(R.id.tvTakeonCarNo);
        tvTakeonCarModel = (TextView)this.findViewById(R.id.tvTakeonCarModel);
        tvTakeonDrvNm = (TextView)this.findViewById(R.id.tvTakeonDrvNm);
        tvTakeonTaxiFare = (TextView)this.findViewById(R.id.tvTakeonTaxiFare);
        tvTakeonArrivalTime = (TextView)this.findViewById(R.id.tvTakeonArrivalTime);
        tvTakeoffTime = (TextView)this.findViewById(R.id.tvTakeoffTime);

        // The sub map is deleted before it is created, so any map from an earlier screen is
        // dropped before this one is attached to llTmapViewTaxiMove.
        TmapHelper.getInstance().deleteTmapSub();
        TmapHelper.getInstance().initTmapSub(this, llTmapViewTaxiMove);
        // DataMgr delivers messages to this handler from here on. onDestroy sets it back to null.
        DataMgr.getInstance().setTaximoveHandler(taximoveHandler);
        
        // 액션
        cbTakeonCurPos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		TmapHelper.getInstance().setTakeonCurPos(isChecked);
        } } );
        // Runs after the views are bound because the non-approach branch checks cbTakeonCurPos.
        // checkView then shows the layout for the mode.
        setTaxiTmapPos();
        checkView();
        
        // While a notification is still pending, asks for the taxi's arrival time from its
        // position (PosX/PosY) to the start point. The answer arrives as MSG_END_TAXIARRIVETIME.
        if (true == DataMgr.getInstance().isNotification()) {
        	TmapHelper.getInstance().getTaxiArriveTime(DataMgr.getInstance().getPosX()+"", DataMgr.getInstance().getPosY()+"", DataMgr.getInstance().getStartPosX(), DataMgr.getInstance().getStartPosY());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        TmapHelper.getInstance().deleteTmapSub();
        DataMgr.getInstance().setTaximoveHandler(null);
    }

    /**
     * Dispatches on msg.what. Each branch either opens settings, cancels the call, updates the map
     * and mode, or shows a toast.
     */
    private Handler taximoveHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what == GalteVikDefine.MSG_RUN_LOCATIONSETTING) {
            	// Each settings screen is opened with its own request code so the two can be told
            	// apart when a result returns.
            	startActivityForResult ( new Intent ( Settings.ACTION_LOCATION_SOURCE_SETTINGS ), GalteVikDefine.ACTIVITY_REQUESTCODE_LOCATIONSETTING );
            } else if (msg.what == GalteVikDefine.MSG_RUN_APPLICATIONSETTING) {
            	startActivityForResult ( new Intent ( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null) ), GalteVikDefine.ACTIVITY_REQUESTCODE_APPLICATIONSETTING );
            } else if (msg.what == GalteVikDefine.MSG_CALL_CANCEL) {
            	// Confirming either cancellation or failed boarding takes the same path: a cancel
            	// request and a return to the main screen.
            	taxiReqCallCancel();
            } else if (msg.what == GalteVikDefine.MSG_CALL_FAILTAKEON) {
            	taxiReqCallCancel();
            } else if (msg.what == GalteVikDefine.MSG_END_CALLPOS || msg.what == GalteVikDefine.MSG_END_CALLSTATUS) { // 지도 갱신
            	// Status flags are tested in a fixed order: success, boarding, failure, cancel,
            	// complete. Only the first true one acts.
            	if (true == DataMgr.getInstance().isCallsuccess()) {
            		// While the taxi approaches, only the marker is moved from the server
            		// position. The arrival time is re-requested while a notification is pending.
            		if( DataMgr.MODE_TAXIMOVE == DataMgr.getInstance().getModeType()) {
            			TmapHelper.getInstance().setTaxiPointFromServer();
            			if (true == DataMgr.getInstance().isNotification()) {
                        	TmapHelper.getInstance().getTaxiArriveTime(DataMgr.getInstance().getPosX()+"", DataMgr.getInstance().getPosY()+"", DataMgr.getInstance().getStartPosX(), DataMgr.getInstance().getStartPosY());
                        }
            		}
            	} else if (true == DataMgr.getInstance().isTakeon()) {
            		// The first boarding update arrives in approach mode and performs the switch.
            		// Later updates in TAKEON or TAKEONTMAP only move the marker.
            		if( DataMgr.MODE_TAKEON != DataMgr.getInstance().getModeType() &&
            				DataMgr.MODE_TAKEONTMAP != DataMgr.getInstance().getModeType() ) {
            			TmapHelper.getInstance().setTaxiPointFromServer();
                		DataMgr.getInstance().setRedrawPathTime();
                		TmapHelper.getInstance().redrawMapPathSub();
            		
	                	// From MODE_TAKEON on, the taxi point follows the device GPS instead of
	                	// the server. The map follows the current position, and the boarding
	                	// notice is sent once.
	                	DataMgr.getInstance().setModeType(DataMgr.MODE_TAKEON);
	                	TmapHelper.getInstance().setTaxiPointFromGps();
	                	checkView();
	                	
	                    cbTakeonCurPos.setChecked(true);
	                    TmapHelper.getInstance().setTakeonCurPos(true);
	                    
	                    sendNotifyFriend(true);
            		} else {
            			TmapHelper.getInstance().setTaxiPointFromServer();
            		}
            	} else if (true == DataMgr.getInstance().isCallfail()) { // 콜실패
            		// Failure and cancellation both return to MainActivity in MODE_SEARCHFAIL.
            		DataMgr.getInstance().setModeType(DataMgr.MODE_SEARCHFAIL);
            		startActivity(new Intent(TaxiMoveActivity.this, MainActivity.class));
                    finish();
            	} else if (true == DataMgr.getInstance().isCallcancel()) {
            		DataMgr.getInstance().setModeType(DataMgr.MODE_SEARCHFAIL);
            		startActivity(new Intent(TaxiMoveActivity.this, MainActivity.class));
                    finish();
            	} else if (true == DataMgr.getInstance().isCallcomplete()) {
            		// Sends the alighting notice (false leaves the label empty) before opening the
            		// rating screen.
            		sendNotifyFriend(false);
            		startActivity(new Intent(TaxiMoveActivity.this, RatingActivity.class));
                    finish();
            	}
            } else if (msg.what == GalteVikDefine.MSG_END_DRAWMAPPATH) {// 지도 설정(part)
            	// A path result reapplies the sub path. With arg1 equal to MSG_6_ARG1_REDRAW,
            	// arrival is counted from now; otherwise it is counted from the boarding time.
            	TmapHelper.getInstance().setSubPath();
            
            	if (msg.arg1 == GalteVikDefine.MSG_6_ARG1_REDRAW) {
            		setTaxiFareAndArrivalTime(true);
            	} else {
            		setTaxiFareAndArrivalTime(false);
            	}
            } else if (msg.what == GalteVikDefine.MSG_CHECK_ZOOMLEVEL) {
            	// setTaxiTmapPos posts this message 1000 ms after setting the zoom, with arg1 = 1.
            	TmapHelper.getInstance().checkSubZoomLevel(msg.arg1);
            } else if (msg.what == GalteVikDefine.MSG_END_TAXIARRIVETIME) {
            	int nTaxiArriveTime = msg.arg1;
            	// Only a value strictly between 0 and 80 fires the device notification: 45 fires
            	// it, but 0 and 80 do not. The flag is cleared first, so it fires at most once.
            	if (nTaxiArriveTime > 0 && nTaxiArriveTime < 80 && true == DataMgr.getInstance().isNotification()) {
            		DataMgr.getInstance().setNotification(false);
        			HardwareMgr.Notification(taximoveContext);
            	}
            } else if (msg.what == GalteVikDefine.MSG_MOVE_TMAPSUB) {
          	    // Unchecking makes the checkbox listener pass false to setTakeonCurPos.
          	    cbTakeonCurPos.setChecked(false);
            } else if (msg.what == GalteVikDefine.MSG_CHECK_TMAPSUB) {
	          	cbTakeonCurPos.setChecked(true);
	            // Called directly because setChecked fires no listener when the box is already
	            // checked.
	            TmapHelper.getInstance().setTakeonCurPos(true);
            } else if (msg.what == GalteVikDefine.MSG_SEND_MSG) {
            	// With no notification number set, no toast is shown.
            	if (DataMgr.getInstance().getNotiNumber1() == null && 
            		DataMgr.getInstance().getNotiNumber2() == null &&
            		DataMgr.getInstance().getNotiNumber3() == null) {
            		return;
            	}
            	
            	// Builds the toast text from the first number, then appends the second and third
            	// when set, separated by ", ".
            	String strToast = DataMgr.getInstance().getNotiNumber1();
            	if (DataMgr.getInstance().getNotiNumber2() != null)
            		strToast += ", " + DataMgr.getInstance().getNotiNumber2();
            	if (DataMgr.getInstance().getNotiNumber3() != null) {
            		strToast += ", " + DataMgr.getInstance().getNotiNumber3();
            	}
            	
            	strToast += " 승하차 알림 문자가 전송되었습니다.";
            	GalteVikLog.d("sendNotifyFriend " + strToast);
    			Toast.makeText(taximoveContext, strToast, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.btnFailtakeon: {
        	// The dialog gets taximoveHandler and MSG_CALL_FAILTAKEON, which the handler turns
        	// into taxiReqCallCancel.
        	AlertGalteVikDialog alertGalteVikDialog = new AlertGalteVikDialog(this, taximoveHandler, GalteVikDefine.MSG_CALL_FAILTAKEON, "택시에 아직 못타셨다면 신고해주세요", "신고하기", "취소");
            alertGalteVikDialog.show();
        	} break;
        case R.id.btnCallcancel: {
        	AlertGalteVikDialog alertGalteVikDialog = new AlertGalteVikDialog(this, taximoveHandler, GalteVikDefine.MSG_CALL_CANCEL, "콜을 취소하시겠습니까?", "예", "아니요");
            alertGalteVikDialog.show();
        	} break;
        case R.id.btnSendcall:
        	// Without call permission, the dialog offers the app settings screen through
        	// MSG_RUN_APPLICATIONSETTING. Otherwise the driver's number is dialled directly.
        	if (!DataMgr.getInstance().isUseSendcall()) {
        		AlertGalteVikDialog alertGalteVikDialog = new AlertGalteVikDialog(this, taximoveHandler, GalteVikDefine.MSG_RUN_APPLICATIONSETTING, "전화 서비스 사용권한을 켜주세요", "켜기", "취소");
                alertGalteVikDialog.show();
        	} else {
        		try {
					startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:"+DataMgr.getInstance().getDrvTNo())));
				} catch (SecurityException e) {
					e.printStackTrace();
				}
        	}
        	break;
        case R.id.btnChangeActTmap:
        	// Switches from the boarding panel to the map. The button does nothing in other modes.
        	if (DataMgr.MODE_TAKEON == DataMgr.getInstance().getModeType()) {
        		DataMgr.getInstance().setModeType(DataMgr.MODE_TAKEONTMAP);
        		checkView();
		    }
        	break;
        case R.id.btnChangeActTakeon:
        	// Returns from the map to the boarding panel. The button does nothing outside
        	// MODE_TAKEONTMAP.
        	if (DataMgr.MODE_TAKEONTMAP == DataMgr.getInstance().getModeType()) {
	        	DataMgr.getInstance().setModeType(DataMgr.MODE_TAKEON);
	        	checkView();
	        	// Resets the sub map's recorded touch time to 0.
	        	DataMgr.getInstance().setTouchMapViewSubTime(0); // 재설정
        	}
        	break;
        case R.id.btnSendMsg: {
        		// Opens the SMS composer with the boarding message as its body, only when that
        		// message is non-empty.
        		if(DataMgr.getInstance().getTakeonMessage().length() > 0 ) {
	        		Intent smsIntent = new Intent("android.intent.action.VIEW", Uri.parse("tel:")); 
	                 smsIntent.putExtra("sms_body", DataMgr.getInstance().getTakeonMessage());
	                 smsIntent.setType("vnd.android-dir/mms-sms");
	                 startActivity(smsIntent);
        		}
        	} break;
        }
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	// DataMgr keeps this flag so other code can tell whether the screen is in the background.
    	DataMgr.getInstance().setTaximovePause(true);
    	GalteVikLog.d("TaxiMoveActivity onPause");
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	DataMgr.getInstance().setTaximovePause(false);
    	GalteVikLog.d("TaxiMoveActivity onResume");
    }
    
    /**
     * Sends the cancel request, clears the arrival data, resets the mode to MODE_MAIN and replaces
     * this screen with MainActivity.
     */
    public void taxiReqCallCancel() {
    	JSONHelper.reqCallCancel();
        TmapHelper.getInstance().clearArrive();
        DataMgr.getInstance().setModeType(DataMgr.MODE_MAIN);
        startActivity(new Intent(TaxiMoveActivity.this, MainActivity.class));
        finish();
    }
    
    /**
     * Places the taxi marker and sets the sub map's path, center and zoom for the current mode.
     */
    public void setTaxiTmapPos()
    {
    	/* Set SubMap */
        TMapPoint tpTaxi = TmapHelper.getInstance().getTaxiPoint();
        TMapPoint tpStart = new TMapPoint(GalteVikDefine.getDouble(DataMgr.getInstance().getStartPosY()), GalteVikDefine.getDouble(DataMgr.getInstance().getStartPosX()));
        
        TmapHelper.getInstance().setTaxiVisible();
        // Midpoint of taxi and start. For example, longitudes 127.00 and 127.04 give a center of
        // 127.02.
        double dCenterLong = (tpTaxi.getLongitude() + tpStart.getLongitude()) / 2.0;
        double dCenterLati = (tpTaxi.getLatitude() + tpStart.getLatitude()) / 2.0;
        
        // The result decides below whether a path has to be requested.
        boolean bSetSubPath = TmapHelper.getInstance().setSubPath();

        if( DataMgr.MODE_TAXIMOVE == DataMgr.getInstance().getModeType() ) {
	        // When no stored path could be applied, a new one is drawn.
	        if (!bSetSubPath) {
	        	TmapHelper.getInstance().drawMapPath();
	        }
	        // 택시와 출발지의 중간 지점을 지도 중심으로 설정
	        if (true == GalteVikDefine.isValidXY(dCenterLong, dCenterLati)) {
	        	TmapHelper.getInstance().setSubCenterPoint(dCenterLong, dCenterLati);
	        	TmapHelper.getInstance().setSubZoomLevel(TmapHelper.getDrawPathZoomLevel(tpTaxi, tpStart, true));
	        	DataMgr.getInstance().sendMessageDelayedTaximove(GalteVikDefine.MSG_CHECK_ZOOMLEVEL, 1, 0, 1000);
	        } else {
	        	TmapHelper.getInstance().setSubZoomLevel(17);
	        	if (true == GalteVikDefine.isValidXY(tpStart.getLongitude(), tpStart.getLatitude()))
	        		TmapHelper.getInstance().setSubCenterPoint(tpStart.getLongitude(), tpStart.getLatitude());
	        	else if (true == GalteVikDefine.isValidXY(tpTaxi.getLongitude(), tpTaxi.getLatitude()))
	        		TmapHelper.getInstance().setSubCenterPoint(tpTaxi.getLongitude(), tpTaxi.getLatitude());
	        }
        } else {
        	// In the boarding modes, a missing path triggers a fare and path request plus a
        	// redraw, with the redraw time recorded first.
        	if (!bSetSubPath) {
        		TmapHelper.getInstance().getMapPathFare();
        		DataMgr.getInstance().setRedrawPathTime();
        		TmapHelper.getInstance().redrawMapPathSub();
        	}
        	
        	// Boarding view centers on the taxi at zoom 17 and turns on following the current
        	// position.
        	TmapHelper.getInstance().setSubZoomLevel(17);
			TmapHelper.getInstance().setSubCenterPoint(tpTaxi.getLongitude(), tpTaxi.getLatitude());
            cbTakeonCurPos.setChecked(true);
            TmapHelper.getInstance().setTakeonCurPos(true);
        }
    }
    
    /**
     * Passes the current PosX/PosY as longitude/latitude strings, the car number and a label to
     * findTakeonoffPoi. The label is "승차" when bTakeon is true and empty otherwise.
     */
    public void sendNotifyFriend(boolean bTakeon) {
    	
    	String strTakeonoff = "";
    	if (true == bTakeon)
    		strTakeonoff = "승차";
    	
    	String strLon = "" + DataMgr.getInstance().getPosX();
    	String strLat = "" + DataMgr.getInstance().getPosY();
    	
    	TmapHelper.getInstance().findTakeonoffPoi(strLon, strLat, DataMgr.getInstance().getCarNo(), strTakeonoff);
    }
    
    /**
     * Fills in fare and arrival. Each part is skipped when its source string is empty, leaving the
     * earlier text.
     */
    public void setTaxiFareAndArrivalTime(boolean bCurTime)
    {
    	String strTaxiFare = GalteVikDefine.getChangeFare(DataMgr.getInstance().getTaxiFare());
        if (strTaxiFare.length() > 0) {
	        SpannableString spanFare = new SpannableString(strTaxiFare);
	        // The whole fare string is colored orange, and "원" is appended after it in the default
	        // color.
	        spanFare.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, strTaxiFare.length(), 0);
	        tvTakeonTaxiFare.setText(spanFare);
	        tvTakeonTaxiFare.append("원");
        }

	    String strTotalTime = DataMgr.getInstance().getTotalTime();
	    if (strTotalTime.length() > 0) {
	    	String strAddedTime;
	    	
	    	// Arrival is the total time added to the formatted boarding time. When bCurTime is
	    	// true it is added to the current time instead. The result is shown in both time
	    	// views.
	    	if (!bCurTime) {
		    	String strTakeonTime = GalteVikDefine.getChangeTimeFormat(DataMgr.getInstance().getTakeonTime());
		    	strAddedTime = GalteVikDefine.addTime(strTakeonTime, strTotalTime);
	    	} else {
	    		strAddedTime = GalteVikDefine.addTime(strTotalTime);
	    	}
	    	
	    	tvTakeonArrivalTime.setText(strAddedTime);
	    	tvTakeoffTime.setText(strAddedTime);
	    }
    }
    
    /**
     * Sets visibility for each of the three modes; any other mode leaves the views as they are.
     * flTaxiMove is visible in all three. The two buttons are activated only in MODE_TAKEON, and
     * the map-return button and follow checkbox show only in MODE_TAKEONTMAP.
     */
    public void checkView() {
    	if (DataMgr.MODE_TAXIMOVE == DataMgr.getInstance().getModeType()) {
    		flTaxiMove.setVisibility(View.VISIBLE);
    		llTaxiMove.setVisibility(View.VISIBLE);
    		llTmapViewTaxiMove.setVisibility(View.VISIBLE);
            
            flTakeon.setVisibility(View.INVISIBLE);
            btnChangeActTakeon.setVisibility(View.INVISIBLE);
            cbTakeonCurPos.setVisibility(View.INVISIBLE);

    		btnChangeActTmap.setActivated(false); 
            btnSendMsg.setActivated(false);
            
            tvTaxiMoveCarNo.setText(DataMgr.getInstance().getCarNo());
            tvTaxiMoveCarModel.setText(DataMgr.getInstance().getCarModel());
            tvTaxiMoveDrvNm.setText(DataMgr.getInstance().getDrvNm());
    	} else if (DataMgr.MODE_TAKEON == DataMgr.getInstance().getModeType() ) {
    		flTakeon.setVisibility(View.VISIBLE);
    		flTaxiMove.setVisibility(View.VISIBLE);
    		llTaxiMove.setVisibility(View.INVISIBLE);
            llTmapViewTaxiMove.setVisibility(View.INVISIBLE);
            btnChangeActTakeon.setVisibility(View.INVISIBLE);
            cbTakeonCurPos.setVisibility(View.INVISIBLE);
    		
            btnChangeActTmap.setActivated(true);
            btnSendMsg.setActivated(true);
            
            tvTakeonCarNo.setText(DataMgr.getInstance().getCarNo());
            tvTakeonCarModel.setText(DataMgr.getInstance().getCarModel());
            tvTakeonDrvNm.setText(DataMgr.getInstance().getDrvNm());
    	} else if (DataMgr.MODE_TAKEONTMAP == DataMgr.getInstance().getModeType() ) {
    		flTaxiMove.setVisibility(View.VISIBLE);
    		llTmapViewTaxiMove.setVisibility(View.VISIBLE);
            flTakeon.setVisibility(View.INVISIBLE);
            llTaxiMove.setVisibility(View.INVISIBLE);
            btnChangeActTakeon.setVisibility(View.VISIBLE);
            cbTakeonCurPos.setVisibility(View.VISIBLE);
            
            btnChangeActTmap.setActivated(false);
            btnSendMsg.setActivated(false);
    	}
    }
}
