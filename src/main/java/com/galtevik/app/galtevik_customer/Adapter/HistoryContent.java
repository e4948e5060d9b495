package com.galtevik.app.galtevik_customer.Adapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * LU 누적데이터 정보 저장 클래스
 */
public class HistoryContent {
    private String m_strCallId = "";
    private String m_strStart = "";             //출발지명
    private String m_strStartDateTime = "";     //출발시간
    private String m_strArrive = "";            //도착지명
    private String m_strArriveDateTime = "";    //도착시간
    private String m_strCarNo = "";             //차량번호
    private String m_strDrvNm = "";             //기사명

    /**
     * This date is used only when the start date-time is missing or shorter than 18 characters.
     */
    private String m_strInsertDt = "";          //날짜(구간정보가 없는 경우가 있어서 백업용으로)

    private boolean m_bRemoveView = false;      //삭제모드 상태일 때 true
    private boolean m_bRemove = false;          //삭제해야 할 데이터일 때 true
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday). Slot 0 is an
     * unused placeholder.
     */
    private String[] m_strDayNum = {"", "(일)", "(월)", "(화)", "(수)", "(목)", "(금)", "(토)"};      //요일 정보

    /**
     * 생성자
     * @param strCallId : 콜id
     * @param strStart : 출발지명
     * @param strStartDateTime : 출발시간
     * @param strArrive : 도착지명
     * @param strArriveDateTime : 도착시간
     * @param strCarNo : 차량번호
     * @param strDrvNm : 기사명
     * @param strInsertDt : 날짜(백업용)
     * @param bRemoveView : 삭제모드 상태일 때 true
     */
    public HistoryContent(String strCallId, String strStart, String strStartDateTime, String strArrive,
                          String strArriveDateTime, String strCarNo, String strDrvNm, String strInsertDt, boolean bRemoveView) {
        m_strCallId = strCallId;
        m_strStart = strStart;
        m_strStartDateTime = strStartDateTime;
        m_strArrive = strArrive;
        m_strArriveDateTime = strArriveDateTime;
        m_strCarNo = strCarNo;
        m_strDrvNm = strDrvNm;
        m_strInsertDt = strInsertDt;

        m_bRemoveView = bRemoveView;
        // New entries always start unmarked for deletion, whatever the delete mode.
        m_bRemove = false;
    }

    /**
     * 콜id
     * @param strCallId
     */
    public void setCallId(String strCallId) { m_strCallId = strCallId; }

    /**
     * 출발지명
     * @param strStart
     */
    public void setStart(String strStart) {
        m_strStart = strStart;
    }

    /**
     * 출발시간
     * @param strStartDateTime
     */
    public void setStartDateTime(String strStartDateTime) { m_strStartDateTime = strStartDateTime; }

    /**
     * 도착지명
     * @param strArrive
     */
    public void setArrive(String strArrive) {
        m_strArrive = strArrive;
    }

    /**
     * 도착시간
     */
    public void setArriveDateTime(String strArriveDateTime) {
        m_strArriveDateTime = strArriveDateTime;
    }

    /**
     * 차량번호
     * @param strCarNo
     */
    public void setCarNo(String strCarNo) {
        m_strCarNo = strCarNo;
    }

    /**
     * 기사명
     * @param strDrvNm
     */
    public void setDrvNm(String strDrvNm) {
        m_strDrvNm = strDrvNm;
    }

    /**
     * 삭제모드 상태 설정
     * @param bRemoveView
     */
    public void setRemoveView(boolean bRemoveView) { m_bRemoveView = bRemoveView; }

    /**
     * 삭제데이터 여부 설정
     * @param bRemove
     */
    public void setRemove(boolean bRemove) {
        m_bRemove = bRemove;
    }

    /**
     * 콜id 반환
     * @return
     */
    public String getCallId() { return m_strCallId; }
    /**
     * 출발지명 반환
     * @return
     */
    public String getStart() {
        return m_strStart;
    }
    /**
     * 출발시간 반환
     * @return
     */
    public String getStartDateTime() { return m_strStartDateTime; }
    /**
     * 도착지명 반환
     * @return
     */
    public String getArrive() {
        return m_strArrive;
    }
    /**
     * 도착시간 반환
     */
    public String getArriveDateTime() { return m_strArriveDateTime; }
    /**
     * 차량번호 반환
     */
    public String getCarNo() {
        return m_strCarNo;
    }
    /**
     * 기사명 반환
     */
    public String getDrvNm() {
        return m_strDrvNm;
    }
    /**
     * 날짜 반환
     * @return
     */
    public String getInsertDt() {
        return m_strInsertDt;
    }
    /**
     * 삭제데이터 여부 반환
     */
    public boolean isRemove() { return m_bRemove; }
    /**
     * 삭제모드 상태 반환
     * @return
     */
    public boolean isRemoveView() { return m_bRemoveView; }
    /**
     * 출발 요일번호를  반환
     * @return
     */
    public String getStartDayNum() {
        // Returns "" when no date is available or it fails to parse; otherwise returns the weekday
        // suffix.
        String strStartDayNum = "";

        String strStartDate = getStartDate();
        if(strStartDate.length() != 0) {
            // Only the leading yyyy-MM-dd part from getStartDate is parsed.
            SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dStartDate = sdfFrom.parse(strStartDate);

                Calendar cal = Calendar.getInstance();
                cal.setTime(dStartDate);
                int nDayNum = cal.get(Calendar.DAY_OF_WEEK);
                // Keeps the array index within 1..7.
                if(nDayNum > 0 && nDayNum < 8)
                    strStartDayNum = m_strDayNum[nDayNum];
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return strStartDayNum;
    }
    /**
     * 출발 날짜 반환
     * @return
     */
    public String getStartDate() {
        // All string fields must be non-null, because length() is called on them. A value shorter
        // than 18 characters counts as missing. The date is characters 0-9 (yyyy-MM-dd).
        if(m_strStartDateTime.length() < 18) {
            if(m_strInsertDt.length() < 18) {
                return "";
            } else {    //운행정보가 없을 경우에는 백업한 날짜로 출력
                // Falls back to the insert date, using the same 18-character rule.
                return m_strInsertDt.substring(0, 10);
            }
        } else {
            return m_strStartDateTime.substring(0, 10);
        }
    }
    /**
     * 출발 시간 반환
     * @return 시간(ex: 18:00)
     */
    public String getStartTime() {
        // Times have no fallback to the insert date. A short start value yields "".
        if(m_strStartDateTime.length() < 18) {
            return "";
        } else {
            // Characters 11-15 hold HH:mm, for example from "yyyy-MM-dd HH:mm:ss".
            return m_strStartDateTime.substring(11, 16);
        }
    }
    /**
     * 도착 시간 반환
     * @return 시간(ex: 18:00)
     */
    public String getArriveTime() {
        if(m_strArriveDateTime.length() < 18) {
            return "";
        } else {
            return m_strArriveDateTime.substring(11, 16);
        }
    }
}
