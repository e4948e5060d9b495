/*
 * Runs the launch screen: it gets six runtime permissions, then starts the intro animation, stores
 * the app context and version in DataMgr, calls JSONHelper.reqConfigInfo, and routes to the next
 * screen. Control goes from onCreate to checkPermission, then to appStart, either directly or
 * through onRequestPermissionsResult. appStart registers introHandler with DataMgr and either
 * posts a delayed MSG_END_INTRO or waits for MSG_END_CALLSTATUS, which posts that same message. On
 * MSG_END_INTRO, the handler reads DataMgr's call flags to choose a mode and a destination
 * activity, initialises GPS and the timer, and finishes this activity.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.GPS.GPSHelper;
import com.galtevik.app.galtevik_customer.JSON.JSONHelper;
import com.galtevik.app.galtevik_customer.MainActivity;
import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.GalteVikLog;
import com.galtevik.app.galtevik_customer.R;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;

public class IntroActivity extends Activity
{
    private LinearLayout llIntro;
    private ImageView ivIntroAnim;
    private AnimationDrawable animationDrawable;
    /**
     * Guards appStart, which can be reached both from checkPermission and from
     * onRequestPermissionsResult, so its setup and server request run once per activity instance.
     */
    private boolean bAppStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        llIntro = (LinearLayout)findViewById(R.id.llIntro);
        ivIntroAnim = (ImageView)findViewById(R.id.ivIntroAnim);
        // The ImageView's background must be an AnimationDrawable or this cast throws. The
        // animation is only started in appStart, so it stays still while the permission dialog is
        // showing.
        animationDrawable = (AnimationDrawable) ivIntroAnim.getBackground();

        llIntro.setBackgroundResource(R.drawable.in_bg);

        // Decides whether appStart runs now, with every permission already granted, or only after
        // the user answers the permission dialog.
        checkPermission();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the handler registered in appStart, so DataMgr no longer holds this finished
        // activity's handler, and its pending routing message.
        DataMgr.getInstance().setIntroHandler(null);
        introHandler.removeCallbacksAndMessages(null);
    }

    private void appStart()
    {
        if(false == bAppStart)
        {
            bAppStart = true;

            animationDrawable.start();

            // This activity itself never posts MSG_END_CALLSTATUS, so this DataMgr reference is
            // the route by which that message can reach introHandler.
            DataMgr.getInstance().setIntroHandler(introHandler);
            // Stores the application context rather than the activity, so it outlives this
            // finished screen. Later activities treat a null value here as a sign that the intro
            // has not run and close themselves.
            DataMgr.getInstance().setApplicationContext(getApplicationContext());

            String strVersionName;
            int nVersionCode = 0;

            try
            {
                // versionName may be null, so it is stored only when present. If getPackageInfo
                // throws, neither the name nor the code is stored.
                strVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                nVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                if(null != strVersionName)
                {
                    DataMgr.getInstance().setVersionName(strVersionName);
                }
                DataMgr.getInstance().setVersionCode(nVersionCode);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            JSONHelper.reqConfigInfo(DataMgr.getInstance().getNotyDt());

            // With a call id, no timer is posted here: routing waits for MSG_END_CALLSTATUS, which
            // adds its own 500 ms delay. Without one, routing happens after a fixed 1000 ms.
            if(true == DataMgr.getInstance().isCallId())
            {
                JSONHelper.reqCallStatus();
            }
            else
            {
                introHandler.sendEmptyMessageDelayed(GalteVikDefine.MSG_END_INTRO, 1000);
            }
        }
    }

    private Handler introHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == GalteVikDefine.MSG_END_CALLSTATUS)
            {
                introHandler.sendEmptyMessageDelayed(GalteVikDefine.MSG_END_INTRO, 500);
            }
            else if(msg.what == GalteVikDefine.MSG_END_INTRO)
            {
                Intent intent;
                // Until the stipulation flag is set, the user goes to StipulationActivity in MAIN
                // mode and none of the call-state checks below run.
                if(false == DataMgr.getInstance().isStipulation())
                {
                    intent = new Intent(IntroActivity.this, StipulationActivity.class);
                    DataMgr.getInstance().setModeType(DataMgr.MODE_MAIN);
                }
                else
                {
                    // The first flag that is true wins. For example, if both isCallsuccess and
                    // isTakeon are true, the mode is TAXIMOVE. A failed call and a cancelled call
                    // both end in SEARCHFAIL.
                    if(true == DataMgr.getInstance().isCallreservation())
                    {
                        DataMgr.getInstance().setModeType(DataMgr.MODE_SEARCHTAXI);
                    }
                    else if(true == DataMgr.getInstance().isCallsuccess())
                    {
                        DataMgr.getInstance().setModeType(DataMgr.MODE_TAXIMOVE);
                    }
                    else if(true == DataMgr.getInstance().isTakeon())
                    {
                        DataMgr.getInstance().setModeType(DataMgr.MODE_TAKEON);
                    }
                    else if(true == DataMgr.getInstance().isCallfail())
                    {
                        DataMgr.getInstance().setModeType(DataMgr.MODE_SEARCHFAIL);
                    }
                    else if(true == DataMgr.getInstance().isCallcancel())
                    {
                        DataMgr.getInstance().setModeType(DataMgr.MODE_SEARCHFAIL);
                    }
                    else
                    {
                        DataMgr.getInstance().setModeType(DataMgr.MODE_MAIN);
                    }

                    // For any mode except MAIN, the saved start and end names, addresses and
                    // coordinates are handed to TmapHelper, so the next screen can show the
                    // ongoing call.
                    if(DataMgr.MODE_MAIN != DataMgr.getInstance().getModeType())
                    {
                        TmapHelper.getInstance().setMainLoadCall(     DataMgr.getInstance().getStartNm()
                                                                    , DataMgr.getInstance().getStartAddress()
                                                                    , DataMgr.getInstance().getStartPosX()
                                                                    , DataMgr.getInstance().getStartPosY()
                                                                    , DataMgr.getInstance().getEndNm()
                                                                    , DataMgr.getInstance().getEndAddress()
                                                                    , DataMgr.getInstance().getEndPosX()
                                                                    , DataMgr.getInstance().getEndPosY());
                    }

                    // isCallcomplete is checked before the mode. A completed call therefore goes
                    // to RatingActivity whatever mode was just set, although the mode and
                    // TmapHelper data set above are kept.
                    if(true == DataMgr.getInstance().isCallcomplete())
                    {
                        intent = new Intent(IntroActivity.this, RatingActivity.class);
                    }
                    else if( (DataMgr.MODE_TAXIMOVE == DataMgr.getInstance().getModeType())
                            || (DataMgr.MODE_TAKEON == DataMgr.getInstance().getModeType()) )
                    {
                        intent = new Intent(IntroActivity.this, TaxiMoveActivity.class);
                        TmapHelper.getInstance().setTaxiPointFromServer();

                        if(DataMgr.MODE_TAKEON == DataMgr.getInstance().getModeType())
                        {
                            TmapHelper.getInstance().setTaxiPointFromGps();
                        }
                    }
                    else
                    {
                        intent = new Intent(IntroActivity.this, MainActivity.class);
                    }
                }

                // GPS and the DataMgr timer are initialised on every route, including the one to
                // StipulationActivity.
                GPSHelper.getInstance().initLocation(DataMgr.getInstance().getApplicationContext());
                DataMgr.getInstance().initTimer();
                startActivity(intent);
                finish();
                // Called right after startActivity and finish, so the fade replaces the default
                // transition for this switch.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    };

    private void checkPermission()
    {
        // If any one of the six permissions is missing, all six are requested together in a single
        // dialog.
        if( ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) ||
            ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) ||
            ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) ||
            ( ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) ||
            ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ) ||
            ( ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED ) )
        {
            GalteVikLog.d("checkPermission false");
            ActivityCompat.requestPermissions(this,
                                              new String[]
                                                      {
                                                              Manifest.permission.ACCESS_FINE_LOCATION,
                                                              Manifest.permission.ACCESS_COARSE_LOCATION,
                                                              Manifest.permission.READ_PHONE_STATE,
                                                              Manifest.permission.CALL_PHONE,
                                                              Manifest.permission.READ_CONTACTS,
                                                              Manifest.permission.SEND_SMS
                                                      }, GalteVikDefine.PERMISSION_REQUEST_CODE);
        }
        else
        {
            GalteVikLog.d("checkPermission true");
            appStart();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        GalteVikLog.d("onRequestPermissionsResult["+requestCode+","+permissions.length+","+grantResults.length+"]");
        // Nothing happens for any other request code, and appStart is not reached from here.
        if(requestCode == GalteVikDefine.PERMISSION_REQUEST_CODE)    //권한설정 동의 버튼 선택 시
        {
            // appStart runs only when the two arrays have the same length. Otherwise the intro
            // stays up without routing.
            if(permissions.length == grantResults.length)
            {
                for(int i = 0; i < permissions.length; i++)
                {
                    // Denied entries set no flag but are still logged below.
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        // Either location permission alone is enough to set the GPS flag.
                        if(true == permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || true == permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            DataMgr.getInstance().setUseGps();
                        }
                        else if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
                        {
                            DataMgr.getInstance().setUseReadPhone();
                        }
                        else if(permissions[i].equals(Manifest.permission.CALL_PHONE))
                        {
                            DataMgr.getInstance().setUseSendcall();
                        }
                        else if(permissions[i].equals(Manifest.permission.READ_CONTACTS))
                        {
                            DataMgr.getInstance().setUseReadContacts();
                        }
                        else if(permissions[i].equals(Manifest.permission.SEND_SMS))
                        {
                            DataMgr.getInstance().setUseSendSms();
                        }
                    }
                    GalteVikLog.d("onRequestPermissionsResult[" + grantResults[i] + "]" + permissions[i]);
                }
                // Runs after the loop even when some or all permissions were denied. The DataMgr
                // flags set above are what tell other screens which features they may use.
                appStart();
            }
        }
    }
}
