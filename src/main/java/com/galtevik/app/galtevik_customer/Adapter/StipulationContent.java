package com.galtevik.app.galtevik_customer.Adapter;

/**
 * LU 약관 정보 저장 클래스
 */
public class StipulationContent {
    /**
     * The adapter displays the name. The link is kept for the caller and never displayed in the
     * row.
     */
    private String m_strStipulation = "";
    private String m_strUrl = "";

    /**
     * 생성자
     * @param strStipulation : 약관명
     * @param strUrl : 링크
     */
    public StipulationContent(String strStipulation, String strUrl) {
        m_strStipulation = strStipulation;
        m_strUrl = strUrl;
    }

    /**
     * 약관명 반환
     * @return
     */
    public String getStipulation() {
        return m_strStipulation;
    }

    /**
     * 링크 반환
     * @return
     */
    public String getUrl() {
        return m_strUrl;
    }

    /**
     * 약관명 설정
     * @param strStipulation
     */
    public void setStipulation(String strStipulation) {
        m_strStipulation = strStipulation;
    }

    /**
     * 링크 설정
     * @param strUrl
     */
    public void setUrl(String strUrl) {
        m_strUrl = strUrl;
    }
}
