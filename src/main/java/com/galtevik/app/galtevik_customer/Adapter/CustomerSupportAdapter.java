package com.galtevik.app.galtevik_customer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.R;

import java.util.ArrayList;

/**
 * LU 고객센터 어댑터
 */
public class CustomerSupportAdapter extends BaseAdapter {
    /**
     * The list is stored by reference, so changes the owner makes appear after
     * notifyDataSetChanged.
     */
    ArrayList<CustomerSupportContent> m_arrCSC = null;

    /**
     * 생성자
     * @param arrCSC
     */
    public CustomerSupportAdapter(ArrayList<CustomerSupportContent> arrCSC) {
        m_arrCSC = arrCSC;
    }

    /**
     * 아이템 개수 반환 함수
     * @return 아이템 개수
     */
    @Override
    public int getCount() {
        return m_arrCSC.size();
    }

    /**
     * 아이템 반환 함수
     * @param position:위치
     * @return 아이템
     */
    @Override
    public Object getItem(int position) {
        return m_arrCSC.get(position);
    }

    /**
     * item에 해당하는 row id를 반환하는 함수
     * @param position:위치
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The row id is just the position. Ids shift whenever items are inserted or removed, so
        // they cannot identify an entry.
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
                convertView = inflater.inflate(R.layout.customersupportlist, parent, false);
        }

        // If no inflater was available, the view stays null and is returned unchanged.
        if (convertView != null) {
            TextView tvName = (TextView) convertView.findViewById(R.id.tvCSLName);
            tvName.setText(m_arrCSC.get(position).getName());

            TextView tvLink = (TextView) convertView.findViewById(R.id.tvCSLLink);
            tvLink.setText(m_arrCSC.get(position).getLink());
        }

        return convertView;
    }
}
