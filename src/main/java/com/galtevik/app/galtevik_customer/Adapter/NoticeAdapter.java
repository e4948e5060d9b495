package com.galtevik.app.galtevik_customer.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.R;

import java.util.ArrayList;

/**
 * LU 공지 어댑터
 */
public class NoticeAdapter extends BaseAdapter {
    ArrayList<NoticeContent> m_arrNC = null;

    /**
     * 생성자
     * @param arrNC : 리스트
     */
    public NoticeAdapter(ArrayList<NoticeContent> arrNC) {
        m_arrNC = arrNC;
    }

    /**
     * 아이템 개수 반환 함수
     * @return 아이템 개수
     */
    @Override
    public int getCount() {
        return m_arrNC.size();
    }

    /**
     * 아이템 반환 함수
     * @param position:위치
     * @return 아이템
     */
    @Override
    public Object getItem(int position) {
        return m_arrNC.get(position);
    }

    /**
     * item에 해당하는 row id를 반환하는 함수
     * @param position:위치
     * @return
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 화면에 출력하는 View 핸들러
     * @param position: 위치
     * @param convertView: 뷰
     * @param parent: 뷰그룹
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows arrive in convertView. A new row is inflated only when there is none to
        // reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null)
                convertView = inflater.inflate(R.layout.noticelist, parent, false);
        }

        if (convertView != null) {
            boolean bRead = m_arrNC.get(position).isRead();
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvNCTitle);

            // Unread titles are bolded across their full length.
            if(!bRead) {
                SpannableString spannableString = new SpannableString(m_arrNC.get(position).getTitle());
                // The span covers 0 to the title length. EXCLUSIVE_EXCLUSIVE leaves text inserted
                // at either edge unbolded.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, m_arrNC.get(position).getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTitle.setText(spannableString);
            } else {
                // Setting a plain string clears any bold span left on a recycled row.
                tvTitle.setText(m_arrNC.get(position).getTitle());
            }

            TextView tvDateTime = (TextView) convertView.findViewById(R.id.tvNCDateTime);
            // Date formatting is done by GalteVikDefine.getChangeTimeFormat.
            tvDateTime.setText(m_arrNC.get(position).getViewDateTime());
        }

        return convertView;
    }
}
