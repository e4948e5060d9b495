/*
 * Holds one friend's name and number as mutable strings; FriendAdapter reads both for each row and
 * shows them as name(number), for example Kim(1234) for name Kim and number 1234.
 */
package com.galtevik.app.galtevik_customer.Adapter;

/**
 * LU 친구 정보 저장 클래스
 */
public class FriendContent {
    private String m_strName = "";
    private String m_strNumber = "";

    public FriendContent(String strName, String strNumber) {
        m_strName = strName;
        m_strNumber = strNumber;
    }

    public String getName() {
        return m_strName;
    }

    public String getNumber() {
        return m_strNumber;
    }

    public void setName(String strName) {
        m_strName = strName;
    }

    public void setNumber(String strNumber) {
        m_strNumber = strNumber;
    }
}
