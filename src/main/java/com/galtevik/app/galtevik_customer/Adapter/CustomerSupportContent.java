package com.galtevik.app.galtevik_customer.Adapter;

/**
 * LU 고객 센터 정보 저장 클래스
 */
public class CustomerSupportContent {
    /**
     * Fields start as empty strings, but the constructor and setters store whatever is passed,
     * including null.
     */
    private String m_strName = "";
    private String m_strLink = "";

    /**
     * 생성자
     * @param strName : 이름
     * @param strLink : 링크
     */
    public CustomerSupportContent(String strName, String strLink) {
        m_strName = strName;
        m_strLink = strLink;
    }

    /**
     * 이름 반환
     * @return
     */
    public String getName() {
        return m_strName;
    }
    /**
     * 링크 반환
     * @return
     */
    public String getLink() {
        return m_strLink;
    }
    /**
     * 이름 설정
     * @param strName
     */
    public void setName(String strName) {
        m_strName = strName;
    }
    /**
     * 링크 설정
     * @param strLink
     */
    public void setLink(String strLink) {
        m_strLink = strLink;
    }
}
