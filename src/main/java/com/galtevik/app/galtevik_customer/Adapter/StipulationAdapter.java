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
 * LU 약관 어댑터
 */
public class StipulationAdapter extends BaseAdapter {
    /**
     * The list is shared by reference with the caller.
     */
    ArrayList<StipulationContent> m_arrSC = null;

    /**
     * 생성자
     * @param arrSC : 리스트
     */
    public StipulationAdapter(ArrayList<StipulationContent> arrSC) {
        m_arrSC = arrSC;
    }

    /**
     * 아이템 개수 반환 함수
     * @return 아이템 개수
     */
    @Override
    public int getCount() {
        return m_arrSC.size();
    }

    /**
     * 아이템 반환 함수
     * @param position:위치
     * @return 아이템
     */
    @Override
    public Object getItem(int position) {
        return m_arrSC.get(position);
    }

    /**
     * item에 해당하는 row id를 반환하는 함수
     * @param position:위치
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it changes when items move.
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
                convertView = inflater.inflate(R.layout.stipulationlist, parent, false);
        }

        if (convertView != null) {
            TextView tv = (TextView) convertView.findViewById(R.id.tvStipulation);
            // Only the name is shown. The link stays in the entry for whoever handles the click.
            tv.setText(m_arrSC.get(position).getStipulation());
        }

        return convertView;
    }
}
