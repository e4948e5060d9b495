/*
 * Holds the customer app's shared runtime state as one lazily created instance: the active call's
 * id, state, car and driver details, start and destination, permission flags, screen Handlers and
 * timestamps. setApplicationContext must run before any method that reads SharedPreferences or
 * checks permissions, because those use m_applicationContext. Server replies enter through the
 * setCallInfo overloads, which drop replies for any call id other than the current one and write
 * history rows through DBHelper. initTimer starts a one-second Timer that polls through JSONHelper
 * while a call is active and triggers map redraw checks. Most methods are synchronized on the
 * instance, so the timer thread and the UI thread see consistent values.
 */
package com.galtevik.app.galtevik_customer;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.galtevik.app.galtevik_customer.Adapter.FriendContent;
import com.galtevik.app.galtevik_customer.Adapter.HistoryContent;
import com.galtevik.app.galtevik_customer.Adapter.NoticeContent;
import com.galtevik.app.galtevik_customer.DB.DBHelper;
import com.galtevik.app.galtevik_customer.JSON.JSONHelper;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;
import com.cysanix.Tmap.TMapPOIItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DataMgr {
    final static public int JSON_FAIL = 0;
    final static public int JSON_SUCCESS = 1;
    final static public String STR_NOTIUSE = "USE";
    final static public String RESULT_JSONSUCCESS = "성공";

    /**
     * Mode values are stored by setModeType; the timer's redraw and touch checks act only in
     * MODE_TAKEON and MODE_TAKEONTMAP.
     */
    final static public int MODE_MAIN = 0;
    final static public int MODE_START = 1;
    final static public int MODE_ARRIVE = 2;
    final static public int MODE_DRAWPATH = 3;
    final static public int MODE_SEARCHTAXI = 4;
    final static public int MODE_SEARCHFAIL = 5;
    final static public int MODE_TAXIMOVE = 6;
    final static public int MODE_TAKEON = 7;
    final static public int MODE_TAKEONTMAP = 8;

    final static public String KINDNESS_GOOD = "1";         // 좋음
    final static public String KINDNESS_NORMAL = "2";      // 보통
    final static public String KINDNESS_BAD = "3";          // 나쁨

    // 예약
    final static public String CALL_STATE_1 = "1";                // 예약접수 대기
    /**
     * State codes are compared as strings with equals in the isCall predicates. States 1, 2, 3 and
     * 5 keep the polling timer running through isCalltimer, while 4, 6, 7 and 10 count as ended in
     * isCallend.
     */
    final static public String CALL_STATE_2 = "2";                // 콜센터 확인
    final static public String CALL_STATE_3 = "3";                // 배차완료

    // 즉시호출
    final static public String CALL_STATE_4 = "4";                // 호출 실패
    final static public String CALL_STATE_5 = "5";                // 기사 탑승 예정
    // 예약,즉시
    final static public String CALL_STATE_6 = "6";                // 호출 취소요청
    final static public String CALL_STATE_7 = "7";                // 호출 취소완료
    final static public String CALL_STATE_10 = "10";              // 호출 종료

    /**
     * The single instance, created on first getInstance and kept for the life of the process.
     */
    private static DataMgr dataMgr = null;

    /**
     * Precondition for every SharedPreferences, permission and telephony call below: it must be
     * set through setApplicationContext first, since those methods dereference it.
     */
    private Context m_applicationContext = null;

    /**
     * Starts at MODE_MAIN until a screen calls setModeType.
     */
    private int m_nModeType = MODE_MAIN;

    private String m_strTaxiFare = "";
    private String m_strTotalTime = "";
    /**
     * An empty string means no active call; checkTimer and the reply-handling setCallInfo
     * overloads both test for that.
     */
    private String m_strCallId = "";
    /**
     * Holds one of the CALL_STATE codes, or an empty string after clearCallInfo resets the current
     * call.
     */
    private String m_strState = "";

    private String m_strCarModel = "";
    private String m_strCarNo = "";
    private String m_strDrvNm = "";
    private String m_strDrvTNo = "";
    private String m_strTakeonTime = "";
    private String m_strTakeoffTime = "";
    private String m_strTakeonMessage = "";

    /**
     * Car position from the latest server reply; reset to 0 by clearCallInfo and by the
     * two-argument setCallInfo.
     */
    private double m_dPosX = 0;
    private double m_dPosY = 0;

    // 내 주소
    private String m_strStartNm = "";
    /**
     * Start and destination values are filled by saveCallId and isCallId and are copied into every
     * history row written by setCallInfo.
     */
    private String m_strStartAddress = "";
    private String m_strStartPosX = "";
    private String m_strStartPosY = "";
    // 도착지 주소
    private String m_strEndNm = "";
    private String m_strEndAddress = "";
    private String m_strEndPosX = "";
    private String m_strEndPosY = "";

    /**
     * Phone number cached by getTelNo after the first successful read; empty until then.
     */
    private String m_strTelNo = "";

    private String m_strNotyTitle = "";
    private String m_strNotyMsg = "";

    /**
     * Permission flags only ever change from false to true. Once a flag is true, it is no longer
     * checked again.
     */
    private boolean m_bUseReadPhone = false;
    private boolean m_bUseSendcall = false;
    private boolean m_bUseReadContacts = false;
    private boolean m_bUseSendSms = false;
    private boolean m_bUseGps = false;

    /**
     * Set to true whenever the two-argument setCallInfo starts or restarts a call.
     */
    private boolean m_bNotification = false;

    private boolean m_bNotiUse = false;

    /**
     * Starts true, so the timer's path redraw and map-touch checks do nothing until a screen
     * clears it.
     */
    private boolean m_bTaximovePause = true;
    /**
     * Set by the reply-handling setCallInfo overloads: true on states 6 and 7, false on state 4.
     * It is cleared again by clearCallInfo.
     */
    private boolean m_bTaximoveCallcancel = false;

    private boolean m_bValidRight = false;
    private boolean m_bTaxiRight = true;

    /**
     * Polling intervals in seconds. The timer multiplies them by 1000 and raises them to at least
     * 1000 before boarding and 5000 after boarding.
     */
    private long m_lCycleTakeonBefore = 10;
    private long m_lCycleTakeonAfter = 20;

    /**
     * Lists are stored as the caller passes them; getStart and getArrive hand back copies built
     * from these.
     */
    private ArrayList<TMapPOIItem> m_arrStartPoiItem = null;
    private ArrayList<TMapPOIItem> m_arrArrivePoiItem = null;

    private ArrayList<FriendContent> m_arrFriendContent = null;
    private ArrayList<HistoryContent> m_arrHistoryContent = null;
    private ArrayList<NoticeContent> m_arrNoticeContent = null;

    /**
     * One Handler per screen. A null entry means that screen is not registered, and every send
     * method skips it.
     */
    private Handler m_introHandler = null;
    private Handler m_mainHandler = null;
    private Handler m_searchHandler = null;
    private Handler m_taximoveHandler = null;
    private Handler m_customrsupportHandler = null;

    private String m_strVersionName = "";
    private int m_nVersionCode = 0;

    /**
     * Created at most once each by initTimer, so calling it again never schedules a second timer.
     */
    private TimerTask m_TimerTask = null;
    private Timer m_Timer = null;

    /**
     * Timestamps from GalteVikDefine.getCurTime. The timer compares their differences against
     * thresholds scaled by 1000 from seconds, such as 60000 and 10000.
     */
    private long m_lastJSONTime = 0;
    private long m_lastRedrawPathTime = 0;
    private long m_lastTouchMapViewSubTime = 0;

    /**
     * Records the current time as the last request time, so the first poll waits a full cycle
     * after construction.
     */
    public DataMgr() {
        super();

        setLastJSONTime();
    }

    public synchronized String getTaxiFare() {
        return m_strTaxiFare;
    }

    public synchronized String getTotalTime() {
        return m_strTotalTime;
    }

    public synchronized void setTaxiFare(String strTaxiFare) {
        m_strTaxiFare = strTaxiFare;
    }

    public synchronized void setTotalTime(String strTotalTime) {
        m_strTotalTime = strTotalTime;
    }

    public synchronized void setVersionCode(int nVersionCode) {
        m_nVersionCode = nVersionCode;
    }

    public synchronized int getVersionCode() {
        return m_nVersionCode;
    }

    public synchronized void setVersionName(String strVersionName) {
        m_strVersionName = strVersionName;
    }

    public synchronized String getVersionName() {
        return m_strVersionName;
    }

    /**
     * In seconds. A value of 0 or below still polls every 1000 after the timer applies its
     * minimum.
     */
    public synchronized void setCycleTakeonBefore(long lCycleTakeonBefore) {
        m_lCycleTakeonBefore = lCycleTakeonBefore;
    }

    public synchronized long getCycleTakeonBefore() {
        return m_lCycleTakeonBefore;
    }

    /**
     * In seconds. Anything below 5, for example 3, becomes 5000 in the timer.
     */
    public synchronized void setCycleTakeonAfter(long lCycleTakeonAfter) {
        m_lCycleTakeonAfter = lCycleTakeonAfter;
    }

    public synchronized long getCycleTakeonAfter() {
        return m_lCycleTakeonAfter;
    }

    /**
     * Passing false lets checkRedrawPathTakeon and checkTouchMapViewSub act on the next timer
     * tick.
     */
    public synchronized void setTaximovePause(boolean bTaximovePause) {
        m_bTaximovePause = bTaximovePause;
    }

    public synchronized boolean isTaximovePause() {
        return m_bTaximovePause;
    }

    public synchronized void setNotyTitle(String strNotyTitle) {
        m_strNotyTitle = strNotyTitle;
    }

    public synchronized String getNotyTitle() {
        return m_strNotyTitle;
    }

    public synchronized void setNotyMsg(String strNotyMsg) {
        m_strNotyMsg = strNotyMsg;
    }

    public synchronized String getNotyMsg() {
        return m_strNotyMsg;
    }

    public synchronized void setTaximoveCallcancel(boolean bTaximoveCallcancel) {
        m_bTaximoveCallcancel = bTaximoveCallcancel;
    }

    public synchronized boolean isTaximoveCallcancel() {
        return m_bTaximoveCallcancel;
    }

    public synchronized void setArrFriendContent(ArrayList<FriendContent> arrFriendContent) {
        m_arrFriendContent = arrFriendContent;
    }

    public synchronized void setArrHistoryContent(ArrayList<HistoryContent> arrHistoryContent) {
        m_arrHistoryContent = arrHistoryContent;
    }

    public synchronized void setArrNoticeContent(ArrayList<NoticeContent> arrNoticeContent) {
        m_arrNoticeContent = arrNoticeContent;
    }

    /**
     * Builds new TMapPOIItem objects carrying only name, address, noorLon and noorLat, so callers
     * can change the result without touching the stored list. It returns an empty list when
     * nothing has been set.
     */
    public synchronized ArrayList<TMapPOIItem> getStart() {
        ArrayList<TMapPOIItem> allStart = new ArrayList<>();

        if(null != m_arrStartPoiItem) {
            for(int i = 0; i < m_arrStartPoiItem.size(); i++) {
                TMapPOIItem poiitem = new TMapPOIItem();
                poiitem.name = m_arrStartPoiItem.get(i).name;
                poiitem.address = m_arrStartPoiItem.get(i).address;
                poiitem.noorLon = m_arrStartPoiItem.get(i).noorLon;
                poiitem.noorLat = m_arrStartPoiItem.get(i).noorLat;
                allStart.add(poiitem);
            }
        }

        return allStart;
    }

    /**
     * Same copy rule as getStart, applied to the destination list.
     */
    public synchronized ArrayList<TMapPOIItem> getArrive() {
        ArrayList<TMapPOIItem> allArrive = new ArrayList<>();

        if(null != m_arrArrivePoiItem) {
            for(int i = 0; i < m_arrArrivePoiItem.size(); i++) {
                TMapPOIItem poiitem = new TMapPOIItem();
                poiitem.name = m_arrArrivePoiItem.get(i).name;
                poiitem.address = m_arrArrivePoiItem.get(i).address;
                poiitem.noorLon = m_arrArrivePoiItem.get(i).noorLon;
                poiitem.noorLat = m_arrArrivePoiItem.get(i).noorLat;
                allArrive.add(poiitem);
            }
        }

        return allArrive;
    }

    /**
     * Skips any friend whose name or number is empty. For example, entries ("A","010") and
     * ("B","") yield only A. The result is a fresh list of new FriendContent objects.
     */
    public synchronized ArrayList<FriendContent> getFriend() {
        ArrayList<FriendContent> allFriend = new ArrayList<>();

        if(null != m_arrFriendContent) {
            for(int i = 0; i < m_arrFriendContent.size(); i++) {
                if(0 == m_arrFriendContent.get(i).getName().length() || 0 == m_arrFriendContent.get(i).getNumber().length()) {
                    continue;
                }

                allFriend.add(new FriendContent(m_arrFriendContent.get(i).getName(), m_arrFriendContent.get(i).getNumber()));
            }
        }

        return allFriend;
    }

    /**
     * Copies every stored row and applies the same bRemoveView value to each copy, so the flag
     * holds for the whole returned list rather than per row.
     */
    public synchronized ArrayList<HistoryContent> getHistory(boolean bRemoveView) {
        ArrayList<HistoryContent> allHistory = new ArrayList<>();

        if(null != m_arrHistoryContent) {
            for(int i = 0; i < m_arrHistoryContent.size(); i++) {
                allHistory.add(new HistoryContent(m_arrHistoryContent.get(i).getCallId(),
                        m_arrHistoryContent.get(i).getStart(), m_arrHistoryContent.get(i).getStartDateTime(),
                        m_arrHistoryContent.get(i).getArrive(), m_arrHistoryContent.get(i).getArriveDateTime(),
                        m_arrHistoryContent.get(i).getCarNo(), m_arrHistoryContent.get(i).getDrvNm(),
                        m_arrHistoryContent.get(i).getInsertDt(), bRemoveView));
            }
        }

        return allHistory;
    }

    /**
     * The read flag is looked up in DBHelper for each notice, by date-time and by the id turned
     * into a string. Read state therefore comes from the database, not from the stored list.
     */
    public synchronized ArrayList<NoticeContent> getNotice() {
        ArrayList<NoticeContent> allNotice = new ArrayList<>();

        if(null != m_arrNoticeContent) {
            for(int i = 0; i < m_arrNoticeContent.size(); i++) {
                boolean bRead = DBHelper.getInstance().isNoticeRead(m_arrNoticeContent.get(i).getDateTime(), ""+m_arrNoticeContent.get(i).getNoticeId());
                allNotice.add(new NoticeContent(m_arrNoticeContent.get(i).getTitle(), m_arrNoticeContent.get(i).getNoticeId(), m_arrNoticeContent.get(i).getDateTime(), bRead));
            }
        }

        return allNotice;
    }

    /**
     * After this insert, getNotice reports a notice with the same date-time and id as read.
     */
    public synchronized void readNotice(String strDateTime, String strId) {
        DBHelper.getInstance().insertNoticeRead(strDateTime, strId);
    }

    // 출발지 콤보박스
    public synchronized void setArrStartPoiItem(ArrayList<TMapPOIItem> arrStartPoiItem) {
        m_arrStartPoiItem = arrStartPoiItem;
    }

    // 도착지 콤보박스
    public synchronized void setArrArrivePoiItem(ArrayList<TMapPOIItem> arrArrivePoiItem) {
        m_arrArrivePoiItem = arrArrivePoiItem;
    }

    public synchronized boolean isNotiUse() {
        return m_bNotiUse;
    }

    public synchronized void setNotiUse(boolean bNotiUse) {
        m_bNotiUse = bNotiUse;
    }

    public synchronized void setModeType(int nModeType) {
        m_nModeType = nModeType;
    }

    public synchronized int getModeType() {
        return m_nModeType;
    }

    /**
     * Returns null rather than an empty string when there is no first friend or its number is
     * empty. getNotiNumber2 and getNotiNumber3 apply the same rule to indexes 1 and 2.
     */
    public synchronized String getNotiNumber1() {
        String strNumber = null;

        if(null != m_arrFriendContent &&
                m_arrFriendContent.size() > 0 &&
                0 != m_arrFriendContent.get(0).getNumber().length()) {
            strNumber = m_arrFriendContent.get(0).getNumber();
        }

        return strNumber;
    }

    public synchronized String getNotiNumber2() {
        String strNumber = null;

        if(null != m_arrFriendContent &&
                m_arrFriendContent.size() > 1 &&
                0 != m_arrFriendContent.get(1).getNumber().length()) {
            strNumber = m_arrFriendContent.get(1).getNumber();
        }

        return strNumber;
    }

    public synchronized String getNotiNumber3() {
        String strNumber = null;

        if(null != m_arrFriendContent &&
                m_arrFriendContent.size() > 2 &&
                0 != m_arrFriendContent.get(2).getNumber().length()) {
            strNumber = m_arrFriendContent.get(2).getNumber();
        }

        return strNumber;
    }

    /**
     * Order matters. The context is stored first because checkPermission and DBHelper.initDBHelper
     * both read it. The stored lists are then limited, friends are loaded, and finally the map
     * bitmaps are prepared.
     */
    public synchronized void setApplicationContext(Context context) {
        m_applicationContext = context;
        checkPermission();

        DBHelper.getInstance().initDBHelper(m_applicationContext);
        DBHelper.getInstance().limitStart();
        DBHelper.getInstance().limitArrive();
        DBHelper.getInstance().limitHistory();
        DBHelper.getInstance().loadFriend();

        TmapHelper.getInstance().initBitmap(m_applicationContext);
    }

    /**
     * The GPS flag needs both fine and coarse location granted. Each of the other flags needs its
     * single permission.
     */
    private synchronized void checkPermission() {
        if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) &&
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            setUseGps();
        }

        if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.READ_PHONE_STATE)) {
            setUseReadPhone();
        }

        if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.CALL_PHONE)) {
            setUseSendcall();
        }

        if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.READ_CONTACTS)) {
            setUseReadContacts();
        }

        if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.SEND_SMS)) {
            setUseSendSms();
        }
    }

    public synchronized Context getApplicationContext() {
        return m_applicationContext;
    }

    /**
     * Persists the call and its endpoints in the "call" preferences and mirrors the endpoints into
     * fields. m_strCallId itself is not changed here; isCallId reloads it.
     */
    public synchronized void saveCallId(String strCallId, String strStartNm, String strStartAddress, String strStartPosX, String strStartPosY, String strEndNm, String strEndAddress, String strEndPosX, String strEndPosY, String strTakeonMessage) {
        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("call", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.putString("callId", strCallId);

            editor.putString("startNm", strStartNm);
            editor.putString("startAddress", strStartAddress);
            editor.putString("startPosX", strStartPosX);
            editor.putString("startPosY", strStartPosY);
            editor.putString("endNm", strEndNm);
            editor.putString("endAddress", strEndAddress);
            editor.putString("endPosX", strEndPosX);
            editor.putString("endPosY", strEndPosY);

            editor.putString("takeonMessage", strTakeonMessage);

            m_strStartNm = strStartNm;
            m_strStartAddress = strStartAddress;
            m_strStartPosX = strStartPosX;
            m_strStartPosY = strStartPosY;

            m_strEndNm = strEndNm;
            m_strEndAddress = strEndAddress;
            m_strEndPosX = strEndPosX;
            m_strEndPosY = strEndPosY;

            // commit writes synchronously, so a following isCallId in the same process reads the
            // new values.
            editor.commit();

            // Only a non-empty call id adds the endpoints to the stored start and arrive lists.
            // The all-empty call from clearCallInfo therefore inserts nothing.
            if(0 < strCallId.length()) {
                DBHelper.getInstance().insertStart(strStartNm, strStartAddress, strStartPosX, strStartPosY);
                DBHelper.getInstance().insertArrive(strEndNm, strEndAddress, strEndPosX, strEndPosY);
            }
        }
    }

    /**
     * Reloads the call id, endpoints and boarding message from the "call" preferences into the
     * fields. It returns true only when the saved id is non-empty, so a call saved by saveCallId
     * can be picked up again after the process restarts.
     */
    public synchronized boolean isCallId() {
        boolean bRet = false;

        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("call", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            m_strCallId = sharedPreference.getString("callId", "");

            m_strStartNm = sharedPreference.getString("startNm", "");
            m_strStartAddress = sharedPreference.getString("startAddress", "");
            m_strStartPosX = sharedPreference.getString("startPosX", "");
            m_strStartPosY = sharedPreference.getString("startPosY", "");

            m_strEndNm = sharedPreference.getString("endNm", "");
            m_strEndAddress = sharedPreference.getString("endAddress", "");
            m_strEndPosX = sharedPreference.getString("endPosX", "");
            m_strEndPosY = sharedPreference.getString("endPosY", "");

            m_strTakeonMessage = sharedPreference.getString("takeonMessage", "");

            if(0 != m_strCallId.length()) {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Only writes to preferences; setTakeonMessage also updates the in-memory field.
     */
    public synchronized void saveTakeonMessage(String strTakeonMessage) {
        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("call", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            SharedPreferences.Editor editor = sharedPreference.edit();

            editor.putString("takeonMessage", strTakeonMessage);
            editor.commit();
        }
    }

    /**
     * Stored as an int under "version"; getCheckVersion returns 0 when nothing has been saved.
     */
    public synchronized void saveCheckVersion(int nCheckVersion) {
        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("call", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            SharedPreferences.Editor editor = sharedPreference.edit();

            editor.putInt("version", nCheckVersion);
            editor.commit();
        }
    }

    public synchronized int getCheckVersion() {
        int nCheckVersion = 0;

        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("call", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            nCheckVersion = sharedPreference.getInt("version", 0);
        }

        return nCheckVersion;
    }

    public synchronized void saveNotyDt(String strNotyDt) {
        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("call", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            SharedPreferences.Editor editor = sharedPreference.edit();

            editor.putString("notydt", strNotyDt);
            editor.commit();
        }
    }

    /**
     * Returns an empty string when no date has been saved under "notydt".
     */
    public synchronized String getNotyDt() {
        String strNotyDt = "";

        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("call", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            strNotyDt = sharedPreference.getString("notydt", "");
        }

        return strNotyDt;
    }

    /**
     * Only ever stores true; nothing in this class clears the flag again.
     */
    public synchronized void saveStipulation() {
        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("call", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            SharedPreferences.Editor editor = sharedPreference.edit();

            editor.putBoolean("stipulation", true);
            editor.commit();
        }
    }

    public synchronized boolean isStipulation() {
        boolean bRet = false;

        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("call", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            bRet = sharedPreference.getBoolean("stipulation", false);
        }

        return bRet;
    }

    /**
     * Uses a separate "gps" preferences file and keeps both coordinates as strings.
     */
    public synchronized void saveLastGps(String strPosX, String strPosY) {
        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("gps", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            SharedPreferences.Editor editor = sharedPreference.edit();

            editor.putString("PosX", strPosX);
            editor.putString("PosY", strPosY);
            editor.commit();
        }
    }

    /**
     * A missing key passes an empty string to GalteVikDefine.getDouble, so the result then depends
     * on how that method handles empty input. getLastGpsPosY works the same way.
     */
    public synchronized double getLastGpsPosX() {
        double dPosX = 0;

        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("gps", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            String strPosX = sharedPreference.getString("PosX", "");
            dPosX = GalteVikDefine.getDouble(strPosX);
        }

        return dPosX;
    }

    public synchronized double getLastGpsPosY() {
        double dPosY = 0;

        SharedPreferences sharedPreference = m_applicationContext.getSharedPreferences("gps", Context.MODE_PRIVATE);
        if(null != sharedPreference) {
            String strPosY = sharedPreference.getString("PosY", "");
            dPosY = GalteVikDefine.getDouble(strPosY);
        }

        return dPosY;
    }

    /**
     * History is deleted whenever the flag is set and the id is non-empty, but the in-memory call
     * is reset only when the id matches it. For example, clearing old id "A" while "B" is current
     * deletes A's history and leaves B running. The cancel flag is cleared in every case.
     */
    public synchronized void clearCallInfo(boolean bRemoveHistory, String strCallId) {
        if(true == bRemoveHistory &&
                0 < strCallId.length()) {
            DBHelper.getInstance().deleteHistory(strCallId);
        }

        if(true == strCallId.equals(m_strCallId)) {
            m_strCallId = "";
            m_strState = "";
            m_strCarModel = "";
            m_strCarNo = "";
            m_strDrvNm = "";
            m_strDrvTNo = "";
            m_strTakeoffTime = "";
            m_strTakeonTime = "";
            m_strTakeonMessage = "";
            m_dPosX = 0;
            m_dPosY = 0;

            // Writing empty strings clears the persisted call and endpoints, so a later isCallId
            // returns false.
            saveCallId("", "", "", "", "", "", "", "", "", "");
        }

        setTaximoveCallcancel(false);
    }

    /**
     * Starts or replaces the current call without any id check, unlike the reply-handling
     * overloads. A null id or state keeps the previous value. All car and driver details are
     * cleared, and the notification flag is raised.
     */
    public synchronized void setCallInfo(String strCallId, String strState) {
        if(null != strCallId) {
            m_strCallId = strCallId;
        }

        // The state is replaced only when it differs, and a null leaves it unchanged.
        if(null != strState &&
                false == m_strState.equals(strState)) {
            m_strState = strState;
        }

        m_strCarModel = "";
        m_strCarNo = "";
        m_strDrvNm = "";
        m_strDrvTNo = "";
        m_strTakeoffTime = "";
        m_strTakeonTime = "";
        m_strTakeonMessage = "";
        m_dPosX = 0;
        m_dPosY = 0;

        setNotification(true);
    }

    /*
        REQ_CALLSTATE
        :: callId, state 성공
        :: carNo, posX, posY, takeonTime, takeoffTime 수신
        :: callId가 같지 않으면 수신을 무시함.
     */
    public synchronized void setCallInfo(String strCallId, String strState, String strCarNo,
                                         double dPosX, double dPosY, String strTakeonTime, String strTakeoffTime) {
        // Replies are ignored unless a call is active and its id matches. For example, with
        // current id "123", a reply for "124" changes nothing.
        boolean bSet = true;

        if(null == m_strCallId) {
            bSet = false;
        }
        else if(0 == m_strCallId.length()) {
            bSet = false;
        }
        else if(false == m_strCallId.equals(strCallId)) {
            bSet = false;
        }

        if(true == bSet) {
            boolean bInsert = false;

            if(null != strCallId) {
                m_strCallId = strCallId;
            }

            // Only an actual state change runs this block. States 6 and 7 set the cancel flag and
            // state 4 clears it. bInsert then becomes true if the new state is 3, 5 or 10, through
            // isDBInsert.
            if(null != strState &&
                    false == m_strState.equals(strState)) {
                if(true == strState.equals(CALL_STATE_6)) {
                    setTaximoveCallcancel(true);
                }
                else if(true == strState.equals(CALL_STATE_4)) {
                    setTaximoveCallcancel(false);
                }
                else if(true == strState.equals(CALL_STATE_7)) {
                    setTaximoveCallcancel(true);
                }

                m_strState = strState;
                bInsert = isDBInsert();
            }

            if(null != strCarNo) {
                m_strCarNo = strCarNo;
            }

            // A new take-off or boarding time also forces a history write, even when the state is
            // unchanged.
            if(null != strTakeoffTime &&
                    false == strTakeoffTime.equals(m_strTakeoffTime)) {
                m_strTakeoffTime = strTakeoffTime;
                bInsert = true;
            }
            if(null != strTakeonTime &&
                    false == strTakeonTime.equals(m_strTakeonTime)) {
                m_strTakeonTime = strTakeonTime;
                bInsert = true;
            }

            // The position is overwritten on every accepted reply, including zeros.
            m_dPosX = dPosX;
            m_dPosY = dPosY;

            // The history row combines the persisted endpoints with the current car data. In this
            // overload, the car model, driver name and driver phone keep whatever an earlier reply
            // set.
            if(true == bInsert) {
                DBHelper.getInstance().insertHistory(m_strCallId, m_strStartNm, m_strTakeonTime, m_strStartPosX, m_strStartPosY,
                        m_strEndNm, m_strTakeoffTime, m_strEndPosX, m_strEndPosY,
                        m_strCarNo, m_strCarModel, m_strDrvNm, m_strDrvTNo);
            }
        }
    }

    /*
        RES_LINKSTATE
        :: callId, state 성공, 실패
        :: carModel, carNo, posX, posY, drvNm, takeonTime, takeoffTime 수신
     */
    public synchronized void setCallInfo(String strCallId, String strState, String strCarModel,
                                         String strCarNo, String strDrvNm, String strDrvTNo,
                                         double dPosX, double dPosY, String strTakeonTime, String strTakeoffTime) {
        // Same gating and history logic as the three-detail overload, but this one also takes the
        // car model, driver name and driver phone.
        boolean bSet = true;

        if(null == m_strCallId) {
            bSet = false;
        }
        else if(0 == m_strCallId.length()) {
            bSet = false;
        }
        else if(false == m_strCallId.equals(strCallId)) {
            bSet = false;
        }

        if(true == bSet) {
            boolean bInsert = false;

            if(null != strCallId) {
                m_strCallId = strCallId;
            }

            if(null != strState &&
                    false == m_strState.equals(strState)) {
                if(true == strState.equals(CALL_STATE_6)) {
                    setTaximoveCallcancel(true);
                }
                else if(true == strState.equals(CALL_STATE_4)) {
                    setTaximoveCallcancel(false);
                }
                else if(true == strState.equals(CALL_STATE_7)) {
                    setTaximoveCallcancel(true);
                }

                m_strState = strState;
                bInsert = isDBInsert();
            }

            // Null arguments keep the previous values, while empty strings overwrite them.
            if(null != strCarModel) {
                m_strCarModel = strCarModel;
            }
            if(null != strCarNo) {
                m_strCarNo = strCarNo;
            }
            if(null != strDrvNm) {
                m_strDrvNm = strDrvNm;
            }
            if(null != strDrvTNo) {
                m_strDrvTNo = strDrvTNo;
            }

            if(null != strTakeoffTime &&
                    false == strTakeoffTime.equals(m_strTakeoffTime)) {
                m_strTakeoffTime = strTakeoffTime;
                bInsert = true;
            }
            if(null != strTakeonTime &&
                    false == strTakeonTime.equals(m_strTakeonTime)) {
                m_strTakeonTime = strTakeonTime;
                bInsert = true;
            }

            m_dPosX = dPosX;
            m_dPosY = dPosY;

            if(true == bInsert) {
                DBHelper.getInstance().insertHistory(m_strCallId, m_strStartNm, m_strTakeonTime, m_strStartPosX, m_strStartPosY,
                        m_strEndNm, m_strTakeoffTime, m_strEndPosX, m_strEndPosY,
                        m_strCarNo, m_strCarModel, m_strDrvNm, m_strDrvTNo);
            }
        }
    }

    public synchronized void setValidRight(boolean bValidRight) {
        m_bValidRight = bValidRight;
    }

    public synchronized void setTaxiRight(boolean bTaxiRight) {
        m_bTaxiRight = bTaxiRight;
    }

    public synchronized boolean isValidRight() {
        return m_bValidRight;
    }

    public synchronized boolean isTaxiRight() {
        return m_bTaxiRight;
    }

    public synchronized double getPosX() {
        return m_dPosX;
    }

    public synchronized double getPosY() {
        return m_dPosY;
    }

    public synchronized String getCallId() {
        return m_strCallId;
    }

    public synchronized String getCarNo() {
        return m_strCarNo;
    }

    public synchronized String getCarModel() {
        return m_strCarModel;
    }

    public synchronized String getDrvNm() {
        return m_strDrvNm;
    }

    public synchronized String getDrvTNo() {
        return m_strDrvTNo;
    }

    public synchronized String getTakeoffTime() {
        return m_strTakeoffTime;
    }

    public synchronized String getTakeonTime() {
        return m_strTakeonTime;
    }

    public synchronized String getTakeonMessage() {
        return m_strTakeonMessage;
    }

    /**
     * Updates both memory and the "call" preferences, so isCallId restores the message later.
     */
    public synchronized void setTakeonMessage(String strTakeonMessage) {
        m_strTakeonMessage = strTakeonMessage;

        saveTakeonMessage(m_strTakeonMessage);
    }

    /**
     * Queries the system only while the flag is false, so a permission granted after startup is
     * picked up. The other isUse methods follow the same pattern.
     */
    public synchronized boolean isUseReadPhone() {
        if(false == m_bUseReadPhone) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.READ_PHONE_STATE)) {
                setUseReadPhone();
            }
        }
        return m_bUseReadPhone;
    }

    public synchronized boolean isUseSendcall() {
        if(false == m_bUseSendcall) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.CALL_PHONE)) {
                setUseSendcall();
            }
        }
        return m_bUseSendcall;
    }

    public synchronized boolean isUseReadContacts() {
        if(false == m_bUseReadContacts) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.READ_CONTACTS)) {
                setUseReadContacts();
            }
        }
        return m_bUseReadContacts;
    }

    public synchronized boolean isUseSendSms() {
        if(false == m_bUseSendSms) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.SEND_SMS)) {
                setUseSendSms();
            }
        }
        return m_bUseSendSms;
    }

    public synchronized boolean isUseGps() {
        if(false == m_bUseGps) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                setUseGps();
            }
        }
        return m_bUseGps;
    }

    public synchronized void setUseReadPhone() {
        m_bUseReadPhone = true;
    }

    public synchronized void setUseSendcall() {
        m_bUseSendcall = true;
    }

    public synchronized void setUseReadContacts() {
        m_bUseReadContacts = true;
    }

    public synchronized void setUseSendSms() {
        m_bUseSendSms = true;
    }

    public synchronized void setUseGps() {
        m_bUseGps = true;
    }

    public synchronized void setNotification(boolean bNotification) {
        m_bNotification = bNotification;
    }

    public synchronized boolean isNotification() {
        return m_bNotification;
    }

    /**
     * Used by checkTimer: while the state is 1, 2, 3 or 5, the one-second timer keeps polling the
     * server.
     */
    public synchronized boolean isCalltimer() {
        // 대기, 예약, 송신
        return CALL_STATE_1.equals(m_strState) || CALL_STATE_2.equals(m_strState) || CALL_STATE_3.equals(m_strState) || CALL_STATE_5.equals(m_strState);
    }

    public synchronized boolean isCallreservation() {
        // 대기, 예약
        return CALL_STATE_1.equals(m_strState) || CALL_STATE_2.equals(m_strState);
    }

    public synchronized boolean isCallsuccess() {
        // 배차완료
        return CALL_STATE_3.equals(m_strState);
    }

    public synchronized boolean isCallfail() {
        // 예외, 실패
        return CALL_STATE_4.equals(m_strState);
    }

    public synchronized boolean isTakeon() {
        // 송신
        return CALL_STATE_5.equals(m_strState);
    }

    public synchronized boolean isCallcomplete() {
        // complete
        return CALL_STATE_10.equals(m_strState);
    }

    public synchronized boolean isCallcancel() {
        // 취소요청, 취소완료
        return CALL_STATE_6.equals(m_strState) || CALL_STATE_7.equals(m_strState);
    }

    public synchronized boolean isCallend() {
        // 예외, 취소회신, 취소완료, 완료
        return CALL_STATE_4.equals(m_strState) || CALL_STATE_6.equals(m_strState) || CALL_STATE_7.equals(m_strState) || CALL_STATE_10.equals(m_strState);
    }

    /**
     * Decides whether a state change in setCallInfo writes a history row: only states 3, 5 and 10
     * do.
     */
    public synchronized boolean isDBInsert() {
        // 배차완류, 송신, 완료
        return CALL_STATE_3.equals(m_strState) || CALL_STATE_5.equals(m_strState) || CALL_STATE_10.equals(m_strState);
    }

    /**
     * Static form for a state passed in by the caller; it reads no instance field and takes no
     * lock.
     */
    public static boolean isCallreservation(String strState) {
        // 대기, 예약
        return CALL_STATE_1.equals(strState) || CALL_STATE_2.equals(strState);
    }

    /**
     * The number is read once the read-phone permission is granted, with dashes removed and the
     * +82 prefix replaced by 0; for example, a number beginning +8210 becomes 010. If the
     * permission is missing or the number is null, it returns an empty string and tries again on
     * the next call.
     */
    public synchronized String getTelNo() {
        if(0 == m_strTelNo.length() &&
                true == isUseReadPhone()) {
            // 내 전화번호 얻는 방법
            TelephonyManager telephonyManager = (TelephonyManager)m_applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            if(null != telephonyManager) {
                String strLine1Numner = telephonyManager.getLine1Number();
                if(null != strLine1Numner) {
                    // 국가번호(+82)를 국내 형식으로 변환
                    m_strTelNo = strLine1Numner.replace("-", "").replace("+82", "0");
                }
            }
        }

        return m_strTelNo;
    }

    public synchronized String getStartNm() {
        return m_strStartNm;
    }

    public synchronized String getStartAddress() {
        return m_strStartAddress;
    }

    public synchronized String getStartPosX() {
        return m_strStartPosX;
    }

    public synchronized String getStartPosY() {
        return m_strStartPosY;
    }

    public synchronized String getEndNm() {
        return m_strEndNm;
    }

    public synchronized String getEndAddress() {
        return m_strEndAddress;
    }

    public synchronized String getEndPosX() {
        return m_strEndPosX;
    }

    public synchronized String getEndPosY() {
        return m_strEndPosY;
    }

    public synchronized void setIntroHandler(Handler h) {
        m_introHandler = h;
    }

    public synchronized void setMainHandler(Handler h) {
        m_mainHandler = h;
    }

    public synchronized void setSearchHandler(Handler h) {
        m_searchHandler = h;
    }

    public synchronized void setTaximoveHandler(Handler h) {
        m_taximoveHandler = h;
    }

    public synchronized void setCustomersupportHandler(Handler h) {
        m_customrsupportHandler = h;
    }

    /**
     * Obtains a separate Message for each Handler, because one Message object can be queued only
     * once.
     */
    public synchronized void sendMessageAll(int what, int arg1, int arg2) {
        if(null != m_introHandler) {
            m_introHandler.sendMessage(Message.obtain(m_introHandler, what, arg1, arg2));
        }
        if(null != m_mainHandler) {
            m_mainHandler.sendMessage(Message.obtain(m_mainHandler, what, arg1, arg2));
        }
        if(null != m_searchHandler) {
            m_searchHandler.sendMessage(Message.obtain(m_searchHandler, what, arg1, arg2));
        }
        if(null != m_taximoveHandler) {
            m_taximoveHandler.sendMessage(Message.obtain(m_taximoveHandler, what, arg1, arg2));
        }
        if(null != m_customrsupportHandler) {
            m_customrsupportHandler.sendMessage(Message.obtain(m_customrsupportHandler, what, arg1, arg2));
        }
    }

    public synchronized void sendEmptyMessageAll(int what) {
        if(null != m_introHandler) {
            m_introHandler.sendEmptyMessage(what);
        }
        if(null != m_mainHandler) {
            m_mainHandler.sendEmptyMessage(what);
        }
        if(null != m_searchHandler) {
            m_searchHandler.sendEmptyMessage(what);
        }
        if(null != m_taximoveHandler) {
            m_taximoveHandler.sendEmptyMessage(what);
        }
        if(null != m_customrsupportHandler) {
            m_customrsupportHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Returns whether a customer-support Handler was registered, which tells the caller if the
     * message was queued at all.
     */
    public synchronized boolean sendEmptyMessageCS(int what) {
        boolean bRet = false;

        if(null != m_customrsupportHandler) {
            m_customrsupportHandler.sendEmptyMessage(what);

            bRet = true;
        }

        return bRet;
    }

    public synchronized void sendEmptyMessageIntro(int what) {
        if(null != m_introHandler) {
            m_introHandler.sendEmptyMessage(what);
        }
    }

    public synchronized void sendEmptyMessageMain(int what) {
        if(null != m_mainHandler) {
            m_mainHandler.sendEmptyMessage(what);
        }
    }

    /**
     * The delay is passed to Handler.sendMessageDelayed. Nothing is queued if no main Handler is
     * registered.
     */
    public synchronized void sendMessageDelayedMain(int what, int arg1, int arg2, long delayMillis) {
        if(null != m_mainHandler) {
            m_mainHandler.sendMessageDelayed(Message.obtain(m_mainHandler, what, arg1, arg2), delayMillis);
        }
    }

    public synchronized void sendMessageDelayedTaximove(int what, int arg1, int arg2, long delayMillis) {
        if(null != m_taximoveHandler) {
            m_taximoveHandler.sendMessageDelayed(Message.obtain(m_taximoveHandler, what, arg1, arg2), delayMillis);
        }
    }

    public synchronized void sendEmptyMessageSearch(int what) {
        if(null != m_searchHandler) {
            m_searchHandler.sendEmptyMessage(what);
        }
    }

    public synchronized void sendEmptyMessageTaximove(int what) {
        if(null != m_taximoveHandler) {
            m_taximoveHandler.sendEmptyMessage(what);
        }
    }

    public synchronized void sendMessageIntro(int what, int arg1, int arg2) {
        if(null != m_introHandler) {
            m_introHandler.sendMessage(Message.obtain(m_introHandler, what, arg1, arg2));
        }
    }

    public synchronized void sendMessageMain(int what, int arg1, int arg2) {
        if(null != m_mainHandler) {
            m_mainHandler.sendMessage(Message.obtain(m_mainHandler, what, arg1, arg2));
        }
    }

    public synchronized void sendMessageSearch(int what, int arg1, int arg2) {
        if(null != m_searchHandler) {
            m_searchHandler.sendMessage(Message.obtain(m_searchHandler, what, arg1, arg2));
        }
    }

    public synchronized void sendMessageTaximove(int what, int arg1, int arg2) {
        if(null != m_taximoveHandler) {
            m_taximoveHandler.sendMessage(Message.obtain(m_taximoveHandler, what, arg1, arg2));
        }
    }

    /**
     * These DBHelper pass-throughs run under the instance lock, so they do not interleave with the
     * timer thread's synchronized calls.
     */
    public synchronized void deleteStart(String strName, String strAddress, String strLon, String strLat) {
        DBHelper.getInstance().deleteStart(strName, strAddress, strLon, strLat);
    }

    public synchronized void deleteArrive(String strName, String strAddress, String strLon, String strLat) {
        DBHelper.getInstance().deleteArrive(strName, strAddress, strLon, strLat);
    }

    public synchronized void deleteHistory(String strCallId) {
        DBHelper.getInstance().deleteHistory(strCallId);
    }

    public synchronized void updateFriend(String strName1, String strNumber1, String strName2, String strNumber2, String strName3, String strNumber3, boolean bNotiUse) {
        DBHelper.getInstance().updateFriend(strName1, strNumber1, strName2, strNumber2, strName3, strNumber3, bNotiUse);
    }

    public synchronized void loadHistory() {
        DBHelper.getInstance().loadHistory();
    }

    public synchronized void loadArrive() {
        DBHelper.getInstance().loadArrive();
    }

    public synchronized void loadStart() {
        DBHelper.getInstance().loadStart();
    }

    public synchronized void loadFriend() {
        DBHelper.getInstance().loadFriend();
    }

    /**
     * Creation is guarded by the class lock, which is separate from the instance lock used by the
     * synchronized methods.
     */
    public static DataMgr getInstance() {
        synchronized(DataMgr.class) {
            if(null == dataMgr) {
                dataMgr = new DataMgr();
            }
        }

        return dataMgr;
    }

    public synchronized long getLastJSONTime() {
        return m_lastJSONTime;
    }

    /**
     * Called after each poll and by the constructor; the timer measures the next wait from this
     * value.
     */
    public synchronized void setLastJSONTime() {
        m_lastJSONTime = GalteVikDefine.getCurTime();
    }

    public synchronized long getRedrawPathTime() {
        return m_lastRedrawPathTime;
    }

    public synchronized void setRedrawPathTime() {
        m_lastRedrawPathTime = GalteVikDefine.getCurTime();
    }

    public synchronized long getTouchMapViewSubTime() {
        return m_lastTouchMapViewSubTime;
    }

    /**
     * Passing 0 marks that no map touch is pending, which checkTouchMapViewSub checks for.
     */
    public synchronized void setTouchMapViewSubTime(long lastTouchMapViewSubTime) {
        m_lastTouchMapViewSubTime = lastTouchMapViewSubTime;
    }

    /**
     * Not synchronized itself. The task body reaches the shared fields only through synchronized
     * methods and runs on the Timer's own thread, first after 1000 and then every 1000.
     */
    public void initTimer() {
        if(null == m_TimerTask) {
            m_TimerTask = new TimerTask() {
                @Override
                public void run() {
                    // When checkTimer is false, no server request is made, but the redraw and
                    // touch checks below still run on every tick.
                    if(true == checkTimer()) {
                        // Example: a before-cycle of 10 becomes 10000. A before-cycle of 0 is
                        // raised to 1000, and an after-cycle of 3 is raised to 5000.
                        long lCycleTakeonBefore = getCycleTakeonBefore() * 1000;
                        long lCycleTakeonAfter = getCycleTakeonAfter() * 1000;
                        if(1000 > lCycleTakeonBefore) {
                            lCycleTakeonBefore = 1000;
                        }
                        if(5000 > lCycleTakeonAfter) {
                            lCycleTakeonAfter = 5000;
                        }

                        long pastTime = GalteVikDefine.getCurTime() - getLastJSONTime();
                        // State 3 polls the car position every before-cycle, and state 5 polls it
                        // every after-cycle. Since checkTimer admits only states 1, 2, 3 and 5,
                        // the last branch polls call status for states 1 and 2.
                        if (true == isCallsuccess()) {
                            if (pastTime > lCycleTakeonBefore) {
                                JSONHelper.reqCallPos();

                                setLastJSONTime();
                            }
                        } else if (true == isTakeon()) {
                            if (pastTime > lCycleTakeonAfter) {
                                JSONHelper.reqCallPos();

                                setLastJSONTime();
                            }

                        } else {
                            if (pastTime > lCycleTakeonBefore) {
                                JSONHelper.reqCallStatus();

                                setLastJSONTime();
                            }
                        }
                    }

                    checkRedrawPathTakeon();
                    checkTouchMapViewSub();
                }
            };
        }

        if(null == m_Timer) {
            m_Timer = new Timer();
            m_Timer.schedule(m_TimerTask, 1000, 1000);
        }
    }

    /**
     * In a boarding mode with the pause flag cleared, it redraws the map path at most once per
     * 60000. The time is recorded before the redraw, so the next check measures from the redraw
     * itself.
     */
    private synchronized void checkRedrawPathTakeon() {
        if(  false == isTaximovePause() &&
                ( DataMgr.MODE_TAKEON == getModeType() ||
                        DataMgr.MODE_TAKEONTMAP == getModeType() ) &&
                60000 < GalteVikDefine.getCurTime() - getRedrawPathTime() ) {
            setRedrawPathTime();

            TmapHelper.getInstance().redrawMapPathSub();
        }
    }

    /**
     * A touch time of 0 means nothing is pending. Ten seconds after a recorded touch, MSG_CHECK_TMAPSUB
     * goes to the taxi move handler once, and the time is reset to 0 so it does not repeat.
     */
    private synchronized void checkTouchMapViewSub() {
        // Acts only in MODE_TAKEONTMAP with the pause flag cleared; otherwise a pending touch time
        // is kept until those conditions hold.
        if(false == isTaximovePause() &&
                MODE_TAKEONTMAP == getModeType() &&
                0 != getTouchMapViewSubTime() &&
                10000 < GalteVikDefine.getCurTime() - getTouchMapViewSubTime()) {
            sendEmptyMessageTaximove(GalteVikDefine.MSG_CHECK_TMAPSUB);

            setTouchMapViewSubTime(0);
        }
    }

    /**
     * Needs a non-empty call id and a polling state. For example, id "123" with state "3" gives
     * true, state "7" gives false, and an empty id gives false whatever the state.
     */
    public synchronized boolean checkTimer() {
        return 0 != getCallId().length() && true != isCallend() && true == isCalltimer();
    }
}
