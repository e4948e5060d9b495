/*
 * Runs the main screen of the customer app: a map, start and arrival pickers, the taxi call, and
 * the screens shown while a call is searched for or has failed. A mode value kept in the DataMgr
 * singleton drives the screen. onClick, onActivityResult and mainHandler change that mode and then
 * call checkView, which shows, hides, enables and disables views for it. Map work goes through the
 * TmapHelper singleton and network requests through JSONHelper. Their results arrive as messages
 * on mainHandler, which onCreate registers with DataMgr and onDestroy unregisters.
 */
package com.galtevik.app.galtevik_customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevik.app.galtevik_customer.Activity.AlertGalteVikDialog;
import com.galtevik.app.galtevik_customer.Activity.CustomersupportActivity;
import com.galtevik.app.galtevik_customer.Activity.HistoryActivity;
import com.galtevik.app.galtevik_customer.Activity.IntroActivity;
import com.galtevik.app.galtevik_customer.Activity.NoticeActivity;
import com.galtevik.app.galtevik_customer.Activity.NotifylistActivity;
import com.galtevik.app.galtevik_customer.Activity.SearchPoiActivity;
import com.galtevik.app.galtevik_customer.Activity.StipulationlistActivity;
import com.galtevik.app.galtevik_customer.Activity.TaxiMoveActivity;
import com.galtevik.app.galtevik_customer.JSON.JSONHelper;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;

public class MainActivity extends Activity {

    private LinearLayout llTmapView = null;
    private LinearLayout llSearchTaxi = null;
    private LinearLayout llTaxiFare = null;
    private LinearLayout llMain = null;
    private LinearLayout llMenu = null;
    private LinearLayout llFailSearchTaxi = null;

    private Button btnStart;
    private Button btnArrive;
    private Button btnCall;

    private ImageButton btnCurPoint;
    private ImageButton btnMenu;
    private ImageButton btnHome;

    private Button btnRecall;

    private ImageView ivMainStart;

    private ImageView ivTaxiSearchAnim;
    private ImageView ivSearchFail;
    private AnimationDrawable animationDrawable;

    private Animation animTaxiMove;

    private TextView tvTaxiFare;
    private TextView tvNotyTitle;
    private TextView tvNotyMsg;
    private TextView tvVersion;


    private DrawerLayout dlMain;
    private ListView lvMenu;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * such press.
     */
    private long lLastBackTime = 0;

    /**
     * Drawer menu labels; their order must match the position cases in DrawerItemClickListener, so
     * reordering one means reordering the other.
     */
    private final String navItems[] = {"내 호출이력", "안심 알리미", "공지사항", "서비스 이용약관", "고객지원"};

    private Context mainContext = null;

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first and the exit logic is skipped.
        if(dlMain.isDrawerOpen(llMenu)) {
            dlMain.closeDrawer(llMenu);
            return;
        }else{
            // Two-press exit. With a first press at 10000 ms, a second at 11200 ms (gap 1200 <
            // 1500) moves the task back, finishes and kills the process. A second press at 12000
            // ms (gap 2000) only shows the toast again and resets the time.
            if(System.currentTimeMillis() - lLastBackTime < 1500 ){
                this.moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }else{
                Toast toast = Toast.makeText(this,"'뒤로' 버튼을 한번 더 누르면 종료됩니다.",Toast.LENGTH_SHORT);
                toast.show();
                lLastBackTime = System.currentTimeMillis();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set even when the activity is about to redirect below.
        setContentView(R.layout.activity_main);

        // With no application context in DataMgr, IntroActivity is started and this one finishes.
        // None of the view fields below is assigned in that case.
        if(DataMgr.getInstance().getApplicationContext() == null) {
            startActivity(new Intent(this, IntroActivity.class));
            this.finish();
        }else {
            mainContext = this;


            llTmapView = (LinearLayout) findViewById(R.id.llTmapView);
            llSearchTaxi = (LinearLayout) findViewById(R.id.llSearchTaxi);
            llTaxiFare = (LinearLayout) findViewById(R.id.llTaxiFare);
            llMain = (LinearLayout) findViewById(R.id.llMain);
            llMenu = (LinearLayout) findViewById(R.id.llMenu);
            llFailSearchTaxi = (LinearLayout) findViewById(R.id.llFailSearchTaxi);

            btnStart = (Button) findViewById(R.id.btnStart);
            btnArrive = (Button) findViewById(R.id.btnArrive);
            btnCall = (Button) findViewById(R.id.btnCall);

            btnCurPoint = (ImageButton) findViewById(R.id.btnCurPoint);
            btnMenu = (ImageButton) findViewById(R.id.btnMenu);
            btnHome = (ImageButton) findViewById(R.id.btnHome);
            btnRecall = (Button) findViewById(R.id.btnRecall);

            ivMainStart = (ImageView) findViewById(R.id.ivMainStart);
            ivTaxiSearchAnim = (ImageView) findViewById(R.id.ivTaxiSearchAnim);
            ivSearchFail = (ImageView) findViewById(R.id.ivSearchFail);

            // The background of ivTaxiSearchAnim must be an AnimationDrawable or this cast throws;
            // checkView starts it while a taxi is being searched for.
            animationDrawable = (AnimationDrawable) ivTaxiSearchAnim.getBackground();

            tvTaxiFare = (TextView) findViewById(R.id.tvTaxiFare);
            tvNotyTitle = (TextView) findViewById(R.id.tvNotyTitle);
            tvNotyMsg = (TextView) findViewById(R.id.tvNotyMsg);
            tvVersion = (TextView) findViewById(R.id.tvVersion);

            // Notice text comes from DataMgr now and is refreshed when MSG_END_CONFIGINFO arrives
            // on mainHandler.
            tvNotyTitle.setText(DataMgr.getInstance().getNotyTitle());
            tvNotyMsg.setText(DataMgr.getInstance().getNotyMsg());

            lvMenu = (ListView) findViewById(R.id.lvMenu);
            dlMain = (DrawerLayout) findViewById(R.id.dlMain);

            lvMenu.setAdapter(new ArrayAdapter(this, R.layout.cn_list_item_1, navItems));
            lvMenu.setOnItemClickListener(new DrawerItemClickListener());

            // 메뉴 영역의 터치가 아래 화면으로 전달되지 않도록 소비
            llMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // TmapHelper keeps this button reference until onDestroy sets it back to null.
            TmapHelper.getInstance().setMainView(btnStart);
            // 화면에서 보여질 버전 정보
            tvVersion.setText(DataMgr.getInstance().getVersionName());

            // Any earlier main map instance is deleted before a new one is bound to llTmapView, so
            // only one instance exists at a time.
            TmapHelper.getInstance().deleteTmapMain();
            TmapHelper.getInstance().initTmapMain(this, llTmapView);
            // From here on, server and map results are delivered to mainHandler.
            DataMgr.getInstance().setMainHandler(mainHandler);

            // When the screen is rebuilt in a non-main mode, the button labels are restored from
            // the points TmapHelper still holds. The version check is sent only in main mode, and
            // a newer version comes back as MSG_REQ_APPUPDATE.
            if (DataMgr.getInstance().getModeType() != DataMgr.MODE_MAIN) {
                btnStart.setText(TmapHelper.getInstance().getMainStartName());
                btnArrive.setText(TmapHelper.getInstance().getMainArriveName());
            } else {
                // 최신버전이 있는지 체크
                GalteVikLog.d("getPackageName() : " + getPackageName());
                // The version code is sent as a string by concatenating it with an empty string.
                JSONHelper.checkAppVersion(getPackageName(), "" + DataMgr.getInstance().getVersionCode());
            }

            // Applies the current mode to the views, whichever branch above ran.
            checkView();
        }
    }

    /**
     * Asks whether to open the store; confirming posts MSG_RUN_APPUPDATE to mainHandler, which
     * calls runAppUodate.
     */
    public void reqAppUodate()
    {
        AlertGalteVikDialog dialog = new AlertGalteVikDialog(this,
                mainHandler,
                GalteVikDefine.MSG_RUN_APPUPDATE,
                "최신 버전의 앱이 배포되었습니다.\n스토어로 이동하시겠습니까?",
                "이동",
                "취소");
        dialog.show();
    }

    public void runAppUodate() {
        // Opens this package's page in the store through a plain ACTION_VIEW intent, so any app
        // that handles the link may open it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);
    }


    /**
     * Every click first reports a touch to TmapHelper and is then dispatched by view id. The
     * start, arrive and call buttons act only when activated, and checkView sets activation per
     * mode, so the mode gating lives there.
     */
    public void onClick(View view) {
        TmapHelper.getInstance().setTouchMain();

        switch (view.getId()) {
            case R.id.btnMenu:
                if(!dlMain.isDrawerOpen(llMenu)) {
                    dlMain.openDrawer(llMenu);
                }
                break;

            case R.id.btnCurPoint:
                // gps 설정 권한을 체크
                if(false == DataMgr.getInstance().isUseGps()){
                    AlertGalteVikDialog dialog = new AlertGalteVikDialog(this,
                            mainHandler,
                            GalteVikDefine.MSG_RUN_APPLICATIONSETTING,
                            "위치 서비스 사용권한을 켜주세요",
                            "켜기",
                            "취소");
                    dialog.show();
                    break;
                }

                // gps가 켜졌는지 체크
                if(false == HardwareMgr.isGpsEnable(this)){
                    AlertGalteVikDialog dialog = new AlertGalteVikDialog(this,
                            mainHandler,
                            GalteVikDefine.MSG_RUN_LOCATIONSETTING,
                            "위치 서비스를 켜주세요",
                            "켜기",
                            "취소");
                    dialog.show();
                }else{
                    TmapHelper.getInstance().applyLocation(DataMgr.MODE_MAIN);
                }


                break;

            case R.id.btnStart:
                if(true == btnStart.isActivated()) {
                    // The mode is set before the search screen opens, and onActivityResult tells
                    // the start pick from the arrival pick by request code.
                    DataMgr.getInstance().setModeType(DataMgr.MODE_START);
                    startActivityForResult(new Intent(this, SearchPoiActivity.class), GalteVikDefine.ACTIVITY_REQUESTCODE_START);
                }
                break;
            case R.id.btnArrive:
                if(true == btnArrive.isActivated()) {
                    DataMgr.getInstance().setModeType(DataMgr.MODE_ARRIVE);
                    startActivityForResult(new Intent(this, SearchPoiActivity.class), GalteVikDefine.ACTIVITY_REQUESTCODE_ARRIVE);
                }
                break;
            case R.id.btnCall:
                if(true == btnCall.isActivated()) {
                    // The phone permission is required before any call or cancel; its dialog opens
                    // the app settings page.
                    if (false == DataMgr.getInstance().isUseReadPhone()) {
                        AlertGalteVikDialog dialog = new AlertGalteVikDialog(this,
                                mainHandler,
                                GalteVikDefine.MSG_RUN_APPLICATIONSETTING,
                                "전화 서비스 사용권한을 켜주세요",
                                "켜기",
                                "취소");
                        dialog.show();
                        break;
                    }

                    // The same button sends the call once a path is drawn, and becomes a cancel
                    // button while searching. Cancelling asks first and only proceeds when the
                    // dialog posts MSG_CALL_CANCEL.
                    if (DataMgr.MODE_DRAWPATH == DataMgr.getInstance().getModeType()) {
                        taxiReqCall();
                    } else if (DataMgr.MODE_SEARCHTAXI == DataMgr.getInstance().getModeType()) {
                        AlertGalteVikDialog dialog = new AlertGalteVikDialog(this,
                                mainHandler,
                                GalteVikDefine.MSG_CALL_CANCEL,
                                "콜을 취소하시겠습니까?",
                                "예",
                                "아니요");
                        dialog.show();
                    }
                }
                break;
            case R.id.btnHome:
                // Home from the failure screen drops the current call's data, recenters on the
                // start point and returns to main mode.
                DataMgr.getInstance().clearCallInfo(true, DataMgr.getInstance().getCallId());
                TmapHelper.getInstance().setMainCenterPointtoStart();
                clearToMain();
                break;
            case R.id.btnRecall:
                // Recall drops the previous call's data and sends a new request. It reuses the
                // start and arrival points TmapHelper still holds.
                DataMgr.getInstance().clearCallInfo(true, DataMgr.getInstance().getCallId());

                taxiReqCall();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Releasing the map and unregistering the handler stops later results from reaching this
        // destroyed activity.
        TmapHelper.getInstance().deleteTmapMain();
        DataMgr.getInstance().setMainHandler(null);
        TmapHelper.getInstance().setMainView(null);

        GalteVikLog.d("MainActivity onDestroy");
    }

    /**
     * Fills the fare label with the travel time and fare, coloring each number. The total time is
     * read as seconds and split into hours and minutes. For example, 3725 s gives 1 hour and
     * 125/60 = 2 minutes. 3600 s shows only the hour, since the minute part is 0. 45 s shows
     * neither and falls into the under-60 case, which shows 1 minute.
     */
    public void setTaxiFareAndArrivalTime(){
        String strTime = DataMgr.getInstance().getTotalTime();
        int nHour = 0;
        int nMinute = 0;

        int nSecond = GalteVikDefine.getInt(strTime);
        nHour = nSecond / 3600;
        nMinute = (nSecond % 3600) / 60;

        // setText clears any earlier content; every later part is appended to it.
        tvTaxiFare.setText("약");

        if(nHour > 0) {
            String strHour = "" + nHour;
            SpannableString spanText = new SpannableString(strHour);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, strHour.length(), 0);
            tvTaxiFare.append(spanText);
            tvTaxiFare.append("시간");
        }


        if(nMinute > 0) {
            String strMinute = "" + nMinute;
            SpannableString spanText = new SpannableString(strMinute);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, strMinute.length(), 0);
            tvTaxiFare.append(spanText);
            tvTaxiFare.append("분");
        }

        // Only times under a minute reach this branch, because hours and minutes are both 0 then
        // and nothing would otherwise be shown.
        if(nSecond < 60) {
            String strMinute = "1";
            SpannableString spanText = new SpannableString(strMinute);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, strMinute.length(), 0);
            tvTaxiFare.append(spanText);
            tvTaxiFare.append("분");
        }
        tvTaxiFare.append(" ");

        // The fare is formatted by getChangeFare; an empty result leaves out the fare part and its
        // suffix.
        String strFare = GalteVikDefine.getChangeFare(DataMgr.getInstance().getTaxiFare());
        if(strFare.length() > 0){
            SpannableString spanText = new SpannableString(strFare);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navicallorange)), 0, strFare.length(), 0);
            tvTaxiFare.append(spanText);
            tvTaxiFare.append("원 예상");
        }

    }


    /**
     * Returns to main mode while keeping the start point: the path and arrival are removed, the
     * arrival label is blanked and zoom is reset to 16.
     */
    public void clearToMain()
    {
        TmapHelper.getInstance().removeMainPath();
        TmapHelper.getInstance().clearArrive();
        btnArrive.setText("");
        TmapHelper.getInstance().setMainZoomLevel(16);
        DataMgr.getInstance().setModeType(DataMgr.MODE_MAIN);
        checkView();
    }

    /**
     * The cancel request is sent without waiting for a reply, and the screen returns to main mode
     * at once.
     */
    public void taxiReqCallCancel() {
        JSONHelper.reqCallCancel();

        TmapHelper.getInstance().setMainCenterPointtoStart();
        clearToMain();
    }

    /**
     * Sends name, address, longitude and latitude for both points. The mode switches to SEARCHTAXI
     * right away, before any reply; the outcome arrives later as MSG_END_CALL, MSG_END_CALLPOS or
     * MSG_END_CALLSTATUS.
     */
    public void taxiReqCall() {

        JSONHelper.reqCall( TmapHelper.getInstance().getMainStartName() , TmapHelper.getInstance().getMainStartAddress(), TmapHelper.getInstance().getMainStartLon(), TmapHelper.getInstance().getMainStartLat(),
                TmapHelper.getInstance().getMainArriveName() , TmapHelper.getInstance().getMainArriveAddress(), TmapHelper.getInstance().getMainArriveLon(), TmapHelper.getInstance().getMainArriveLat() );

        DataMgr.getInstance().setModeType(DataMgr.MODE_SEARCHTAXI);
        checkView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so backing out of the search screen also runs this
        // evaluation.
        if(requestCode == GalteVikDefine.ACTIVITY_REQUESTCODE_START) {

            // A usable pair draws the path; mainHandler fills the fare once MSG_END_DRAWMAPPATH
            // arrives.
            if(true == TmapHelper.getInstance().checkStartArrive())
            {
                DataMgr.getInstance().setModeType(DataMgr.MODE_DRAWPATH);
                TmapHelper.getInstance().drawMapPath();
            }else{
                // Two valid points that still fail checkStartArrive are treated as the same place.
                if(true == TmapHelper.getInstance().isValidStart(true) && true == TmapHelper.getInstance().isValidArrive(true)) {
                    Toast toast = Toast.makeText(this, "출발지와 도착지가 동일합니다. 다시 지정 부탁드립니다.", Toast.LENGTH_SHORT);
                    toast.show();
                    // 동일한 지점이면 경로를 지우고 지도컨트롤을 원상태로 한다.
                    TmapHelper.getInstance().removeMainPath();
                    TmapHelper.getInstance().setMainCenterPointtoStart();
                    TmapHelper.getInstance().setMainZoomLevel(16);
                }
                DataMgr.getInstance().setModeType(DataMgr.MODE_MAIN);


            }
            btnStart.setText(TmapHelper.getInstance().getMainStartName());

            checkView();
        }else if(requestCode == GalteVikDefine.ACTIVITY_REQUESTCODE_ARRIVE) {

            // Same handling as the start branch, but only the arrival label is updated afterwards.
            if(true == TmapHelper.getInstance().checkStartArrive())
            {
                DataMgr.getInstance().setModeType(DataMgr.MODE_DRAWPATH);
                TmapHelper.getInstance().drawMapPath();
            }else{
                if(true == TmapHelper.getInstance().isValidStart(true) && true == TmapHelper.getInstance().isValidArrive(true)) {
                    Toast toast = Toast.makeText(this, "출발지와 도착지가 동일합니다. 다시 지정 부탁드립니다.", Toast.LENGTH_SHORT);
                    toast.show();
                    TmapHelper.getInstance().removeMainPath();
                    TmapHelper.getInstance().setMainCenterPointtoStart();
                    TmapHelper.getInstance().setMainZoomLevel(16);
                }
                DataMgr.getInstance().setModeType(DataMgr.MODE_MAIN);
            }

            btnArrive.setText(TmapHelper.getInstance().getMainArriveName());

            checkView();
        }
    }

    public void checkView(){

        // In SEARCHTAXI the animation is stopped here and started again further down, so each call
        // in that mode restarts it.
        if (DataMgr.MODE_SEARCHTAXI == DataMgr.getInstance().getModeType())
        {
            if(true == animationDrawable.isRunning()){
                animationDrawable.stop();
            }
        }
        // Main, start and arrive modes share one layout; only main mode also removes the POI
        // markers from the map.
        if(DataMgr.MODE_MAIN == DataMgr.getInstance().getModeType() || DataMgr.MODE_START == DataMgr.getInstance().getModeType() || DataMgr.MODE_ARRIVE == DataMgr.getInstance().getModeType()) {

            if(DataMgr.getInstance().getModeType() == DataMgr.MODE_MAIN) TmapHelper.getInstance().deleteTmapPoi();

            llTmapView.setVisibility(View.VISIBLE);
            llFailSearchTaxi.setVisibility(View.INVISIBLE);
            llMain.setVisibility(View.VISIBLE);
            btnCurPoint.setVisibility(View.VISIBLE);
            ivMainStart.setVisibility(View.VISIBLE);
            btnMenu.setVisibility(View.VISIBLE);
            llSearchTaxi.setVisibility(View.INVISIBLE);
            llTaxiFare.setVisibility(View.INVISIBLE);

            btnCall.setBackgroundResource(R.drawable.btn_selector);
            btnCall.setText("나비콜 부르기");

            // The call button stays disabled until a path is drawn.
            btnCall.setActivated(false);
            btnStart.setActivated(true);
            btnArrive.setActivated(true);
            btnHome.setActivated(false);
            btnRecall.setActivated(false);

        }else if(DataMgr.MODE_DRAWPATH == DataMgr.getInstance().getModeType()) {

            // Path mode shows the fare panel and hides the current-location button and start
            // marker; the call button is enabled.
            llTmapView.setVisibility(View.VISIBLE);
            llFailSearchTaxi.setVisibility(View.INVISIBLE);
            llMain.setVisibility(View.VISIBLE);
            llTaxiFare.setVisibility(View.VISIBLE);
            btnMenu.setVisibility(View.VISIBLE);
            llSearchTaxi.setVisibility(View.INVISIBLE);
            btnCurPoint.setVisibility(View.INVISIBLE);
            ivMainStart.setVisibility(View.INVISIBLE);

            btnCall.setBackgroundResource(R.drawable.btn_selector);
            btnCall.setText("나비콜 부르기");

            btnCall.setActivated(true);
            btnStart.setActivated(true);
            btnArrive.setActivated(true);
            btnHome.setActivated(false);
            btnRecall.setActivated(false);


        }else if(DataMgr.MODE_SEARCHTAXI == DataMgr.getInstance().getModeType()){

            // While searching, the map is hidden and the call button becomes a cancel button with
            // another background. The start and arrival buttons are locked so the points cannot
            // change under a pending call.
            llTmapView.setVisibility(View.INVISIBLE);
            llFailSearchTaxi.setVisibility(View.INVISIBLE);
            llMain.setVisibility(View.VISIBLE);
            llSearchTaxi.setVisibility(View.VISIBLE);
            llTaxiFare.setVisibility(View.INVISIBLE);
            btnCurPoint.setVisibility(View.INVISIBLE);
            ivMainStart.setVisibility(View.INVISIBLE);
            btnMenu.setVisibility(View.INVISIBLE);

            btnCall.setBackgroundResource(R.drawable.btn_selector2);
            btnCall.setText("콜 취소");

            btnCall.setActivated(true);
            btnStart.setActivated(false);
            btnArrive.setActivated(false);
            btnHome.setActivated(false);
            btnRecall.setActivated(false);

            if(!animationDrawable.isRunning()) animationDrawable.start();

        }else if(DataMgr.MODE_SEARCHFAIL == DataMgr.getInstance().getModeType()){

            // The failure image depends on whether the failure came from a cancel. Only home and
            // recall are enabled, and the call button keeps its last background and text.
            if(true == DataMgr.getInstance().isTaximoveCallcancel()) ivSearchFail.setBackgroundResource(R.drawable.callcancel);
            else ivSearchFail.setBackgroundResource(R.drawable.notaxi);

            llTmapView.setVisibility(View.INVISIBLE);
            llFailSearchTaxi.setVisibility(View.VISIBLE);
            llMain.setVisibility(View.INVISIBLE);
            llSearchTaxi.setVisibility(View.INVISIBLE);
            llTaxiFare.setVisibility(View.INVISIBLE);
            btnCurPoint.setVisibility(View.INVISIBLE);
            ivMainStart.setVisibility(View.INVISIBLE);
            btnMenu.setVisibility(View.INVISIBLE);

            btnCall.setActivated(false);
            btnStart.setActivated(false);
            btnArrive.setActivated(false);
            btnHome.setActivated(true);
            btnRecall.setActivated(true);

        }
    }

    /**
     * Maps a drawer position to the screen for that navItems entry; positions outside 0 to 4 do
     * nothing.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (position){
                case 0:
                    startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(MainActivity.this, NotifylistActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(MainActivity.this, NoticeActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(MainActivity.this, StipulationlistActivity.class));
                    break;
                case 4:
                    startActivity(new Intent(MainActivity.this, CustomersupportActivity.class));
                    break;
                default:
                    break;
            }
        }
    }



    /**
     * Created during construction on the main thread, so its messages run on the UI thread. It
     * takes network and map results as well as the confirm choices of the dialogs opened above.
     */
    private Handler mainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // A call result matters only while searching, and only arg1 equal to JSON_FAIL is
            // acted on: the call data is dropped and the screen returns to main mode.
            if(msg.what == GalteVikDefine.MSG_END_CALL){
                if (DataMgr.MODE_SEARCHTAXI == DataMgr.getInstance().getModeType()) {
                    if (msg.arg1 == DataMgr.JSON_FAIL) {
                        DataMgr.getInstance().clearCallInfo(true, DataMgr.getInstance().getCallId());
                        clearToMain();
                    }
                }
            }else if(msg.what == GalteVikDefine.MSG_END_CALLPOS || msg.what == GalteVikDefine.MSG_END_CALLSTATUS ) {
                // Position and status results share this branch. The TAXIMOVE guard starts
                // TaxiMoveActivity once even if both messages report success, then this activity
                // finishes.
                if (true == DataMgr.getInstance().isCallsuccess()) {
                    if (DataMgr.MODE_TAXIMOVE != DataMgr.getInstance().getModeType()) {
                        DataMgr.getInstance().setModeType(DataMgr.MODE_TAXIMOVE);
                        TmapHelper.getInstance().setTaxiPointFromServer();
                        startActivity(new Intent(MainActivity.this, TaxiMoveActivity.class));
                        finish();
                    }
                } else if (true == DataMgr.getInstance().isCallfail()) {
                    DataMgr.getInstance().setModeType(DataMgr.MODE_SEARCHFAIL);
                    checkView();
                }else if (true == DataMgr.getInstance().isCallcancel()) {
                    DataMgr.getInstance().setModeType(DataMgr.MODE_SEARCHFAIL);
                    checkView();
                }
            }else if(msg.what == GalteVikDefine.MSG_CALL_CANCEL) {
                taxiReqCallCancel();
            }else if(msg.what == GalteVikDefine.MSG_RUN_LOCATIONSETTING) {
                // onActivityResult handles only the start and arrive request codes, so returning
                // from settings leaves the mode unchanged.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), GalteVikDefine.ACTIVITY_REQUESTCODE_LOCATIONSETTING);
            }else if(msg.what == GalteVikDefine.MSG_RUN_APPLICATIONSETTING) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)), GalteVikDefine.ACTIVITY_REQUESTCODE_APPLICATIONSETTING);
            }else if(msg.what == GalteVikDefine.MSG_END_DRAWMAPPATH) {
                setTaxiFareAndArrivalTime();
            }else if(msg.what == GalteVikDefine.MSG_CHECK_ZOOMLEVEL) {
                // 지도 줌레벨 변경시
                TmapHelper.getInstance().checkMainZoomLevel(msg.arg1);
            }else if(msg.what == GalteVikDefine.MSG_END_CONFIGINFO) {
                // Refreshes the notice text set in onCreate once new config data is in DataMgr.
                tvNotyTitle.setText(DataMgr.getInstance().getNotyTitle());
                tvNotyMsg.setText(DataMgr.getInstance().getNotyMsg());
            }else if(msg.what == GalteVikDefine.MSG_REQ_APPUPDATE) {
                reqAppUodate();
            }else if(msg.what == GalteVikDefine.MSG_RUN_APPUPDATE) {
                runAppUodate();
            }
        }
    };

}
