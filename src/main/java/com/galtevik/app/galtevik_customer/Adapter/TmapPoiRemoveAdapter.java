/*
 * Shows each POI in a list as a row with its name, an address, and one of two check icons. The
 * adapter reads the list it was given directly, and getView reuses or inflates a row and then
 * fills it from the item at that position.
 */
package com.galtevik.app.galtevik_customer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.R;
import com.cysanix.Tmap.TMapPOIItem;

import java.util.ArrayList;

public class TmapPoiRemoveAdapter extends BaseAdapter {

    ArrayList<TMapPOIItem> m_arPoi;

    public TmapPoiRemoveAdapter(ArrayList<TMapPOIItem> arpoi) {
        // Keeps the caller's list itself, so later changes to that list change the count and rows.
        m_arPoi = arpoi;
    }


    @Override
    public int getCount() {
        return m_arPoi.size();
    }

    @Override
    public Object getItem(int i) {
        return m_arPoi.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row's position is used as its id.
        return i;
    }

    //순번별 뷰
    @Override
    public View getView(int idx, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(vi != null)
                view = vi.inflate(R.layout.poiremove, parent, false);
        }
        if(view != null) {
            TextView tvName = view.findViewById(R.id.tvRemoveName);
            String strPOIName = m_arPoi.get(idx).getPOIName().toString();
            tvName.setText(strPOIName);

            TextView tvAddr = view.findViewById(R.id.tvRemoveAddr);
            String strAddr = "";
            // When upperAddrName is non-empty, the address comes from getPOIAddress with any
            // "null" text removed, plus lot numbers: firstNo "12" and secondNo "3" append " 12-3".
            // secondNo is added only when firstNo exists.
            if(m_arPoi.get(idx).upperAddrName != null  && m_arPoi.get(idx).upperAddrName.length() != 0){
                strAddr = m_arPoi.get(idx).getPOIAddress().replace("null","");
                if(m_arPoi.get(idx).firstNo != null) {
                    strAddr += (" " + m_arPoi.get(idx).firstNo);
                    if(m_arPoi.get(idx).secondNo != null) {
                        strAddr += "-" + m_arPoi.get(idx).secondNo;
                    }
                }

            }else{
                // Otherwise the address field is used, or the text is left empty.
                if(m_arPoi.get(idx).address != null) {
                    strAddr = m_arPoi.get(idx).address;
                }
            }
            tvAddr.setText(strAddr);

            ImageView ivRemoveCheck = view.findViewById(R.id.ivRemoveCheck);
            ImageView ivRemoveCheck_No = view.findViewById(R.id.ivRemoveCheck_No);
            // A homepageURL that is null or "0" shows the No icon. INVISIBLE keeps the hidden
            // icon's space in the row.
            if (m_arPoi.get(idx).homepageURL != null && !"0".equals(m_arPoi.get(idx).homepageURL)) {
                ivRemoveCheck.setVisibility(View.VISIBLE);
                ivRemoveCheck_No.setVisibility(View.INVISIBLE);
            } else {
                ivRemoveCheck.setVisibility(View.INVISIBLE);
                ivRemoveCheck_No.setVisibility(View.VISIBLE);
            }
        }
        // Returns null if no inflater was available.
        return view;
    }
}
