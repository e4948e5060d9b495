/*
 * Shows POI search results as rows with a name, an address and a start or arrive icon, and reports
 * a tapped row to the search screen. Each click listener first stores the tapped TMapPOIItem in
 * the TmapHelper singleton, then sends MSG_END_SETPOI through DataMgr. Because of that order, the
 * item is already in place when the message is handled. Which icon appears depends on DataMgr's
 * mode type at the moment getView runs.
 */
package com.galtevik.app.galtevik_customer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.GalteVikLog;
import com.galtevik.app.galtevik_customer.R;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;
import com.cysanix.Tmap.TMapPOIItem;

import java.util.ArrayList;

/**
 * LU Poi 어댑터
 */
public class TmapPoiAdapter extends BaseAdapter {
    ArrayList<TMapPOIItem> m_arPoi = null;

    /**
     * 생성자
     * @param arpoi : 리스트
     */
    public TmapPoiAdapter(ArrayList<TMapPOIItem> arpoi) {
        m_arPoi = arpoi;
    }

    /**
     * 아이템 개수 반환 함수
     * @return 아이템 개수
     */
    @Override
    public int getCount() {
        return m_arPoi.size();
    }

    /**
     * 아이템 반환 함수
     * @param position:위치
     * @return 아이템
     */
    @Override
    public Object getItem(int position) {
        return m_arPoi.get(position);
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
        // A new row is inflated only when no recycled one is given; if the inflater service is
        // unavailable, null is returned.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null)
                convertView = inflater.inflate(R.layout.poiresult, parent, false);
        }

        if (convertView != null) {
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvName.setText(m_arPoi.get(position).getPOIName().toString());

            TextView tvAddr = (TextView) convertView.findViewById(R.id.tvAddr);
            String strAddr = "";
            // When upperAddrName is non-empty, the address is built from getPOIAddress with every
            // literal "null" text removed. The lot number firstNo is added next, and secondNo only
            // if firstNo exists. For example, firstNo 12 and secondNo 3 append " 12-3".
            if(m_arPoi.get(position).upperAddrName != null && m_arPoi.get(position).upperAddrName.length() != 0) {
                strAddr = m_arPoi.get(position).getPOIAddress().replace("null", "");

                if (m_arPoi.get(position).firstNo != null) {
                    strAddr += (" " + m_arPoi.get(position).firstNo);

                    if (m_arPoi.get(position).secondNo != null) {
                        strAddr += ("-" + m_arPoi.get(position).secondNo);
                    }
                }
            } else {
                // Without upperAddrName the raw address field is used, and the row shows an empty
                // string if that is null too.
                if(m_arPoi.get(position).address != null)
                    strAddr = m_arPoi.get(position).address;
            }

            // The address is set on every call, even when empty, so a recycled row never shows the
            // previous item's address.
            tvAddr.setText(strAddr);

            FrameLayout flIcon = (FrameLayout)convertView.findViewById(R.id.flIcon);
            ImageView ivSt = (ImageView)convertView.findViewById(R.id.ivStart);
            ImageView ivEnd = (ImageView)convertView.findViewById(R.id.ivArrive);

            // 선택한 POI를 저장하고 검색 화면에 MSG_END_SETPOI 메시지 전달
            flIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GalteVikLog.d("flIcon onClick");
                    TmapHelper.getInstance().setSearchTmapPOIItem(m_arPoi.get(position));
                    DataMgr.getInstance().sendEmptyMessageSearch(GalteVikDefine.MSG_END_SETPOI);
                }
            });

            // The start and arrive icons do the same as the frame; only the log text differs. Each
            // rebind replaces the listeners, so the captured position always matches the item
            // currently shown in the row.
            ivSt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GalteVikLog.d("ivStart onClick");
                    TmapHelper.getInstance().setSearchTmapPOIItem(m_arPoi.get(position));
                    DataMgr.getInstance().sendEmptyMessageSearch(GalteVikDefine.MSG_END_SETPOI);
                }
            });

            ivEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GalteVikLog.d("ivArrive onClick");
                    TmapHelper.getInstance().setSearchTmapPOIItem(m_arPoi.get(position));
                    DataMgr.getInstance().sendEmptyMessageSearch(GalteVikDefine.MSG_END_SETPOI);
                }
            });

            // 모드 1이면 출발 아이콘, 그 외에는 도착 아이콘 표시
            int nModeType = DataMgr.getInstance().getModeType();
            // Both icons get a visibility on every call, so a recycled row always follows the
            // current mode and never shows both icons or neither.
            if(DataMgr.MODE_START == nModeType) {
                ivSt.setVisibility(View.VISIBLE);
                ivEnd.setVisibility(View.INVISIBLE);
            } else {
                ivSt.setVisibility(View.INVISIBLE);
                ivEnd.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
}
