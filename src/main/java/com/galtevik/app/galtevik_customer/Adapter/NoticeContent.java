package com.galtevik.app.galtevik_customer.Adapter;

import com.galtevik.app.galtevik_customer.GalteVikDefine;

/**
 * LU 공지 정보 저장 클래스
 */
public class NoticeContent {
    private String m_strTitle = "";
    /**
     * getUrl treats 0 as having no id.
     */
    private int m_nNoticeId = 0;
    private String m_strDateTime = "";
    private boolean m_bRead = false;

    /**
     * 생성자
     * @param strTitle : 제목
     * @param nNoticeId : 해당 공지id
     * @param strDateTime : 해당 공지시간
     * @param bRead : 읽었으면 true
     */
    public NoticeContent(String strTitle, int nNoticeId, String strDateTime, boolean bRead) {
        m_strTitle = strTitle;
        m_nNoticeId = nNoticeId;
        m_strDateTime = strDateTime;
        m_bRead = bRead;
    }

    /**
     * 읽음 설정
     */
    public void setRead() {
        // This is one-way; nothing here sets an entry back to unread.
        m_bRead = true;
    }

    /**
     * 읽음 여부 반환
     * @return
     */
    public boolean isRead() { return m_bRead; }

    /**
     * 제목 반환
     * @return
     */
    public String getTitle() {
        return m_strTitle;
    }

    /**
     * 해당 공지id 반환
     * @return
     */
    public int getNoticeId() {
        return m_nNoticeId;
    }

    /**
     * 해당 공지시간 반환
     * @return
     */
    public String getDateTime() {
        return m_strDateTime;
    }

    /**
     * 해당 공지시간 변환
     * @return
     */
    public String getViewDateTime() {
        return GalteVikDefine.getChangeTimeFormat(m_strDateTime);
    }

    /**
     * URL 반환
     * @return
     */
    public String getUrl() {

        // With an empty date or a zero id, no link is built and "" is returned.
        if(m_strDateTime.length() == 0 || m_nNoticeId == 0)
            return "";

        // The date and id are placed into the query exactly as stored.
        return "http://www.callservice.example/infoNoticeContent.do?ins_dt=" + m_strDateTime + "&hst_seq=" + m_nNoticeId;
    }
}
