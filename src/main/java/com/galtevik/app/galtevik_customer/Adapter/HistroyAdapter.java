/*
 * Binds a list of HistoryContent trips to historylist rows, showing each trip's start date with a
 * weekday label, car number, start and arrive names and times, and a removal check mark. The
 * adapter keeps the caller's list by reference and reads each item's remove-view and remove flags
 * on every getView call. A change the caller makes to those flags shows up the next time the row
 * is drawn.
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

import com.galtevik.app.galtevik_customer.R;

import java.util.ArrayList;

/**
 * LU 누적데이터 어댑터
 */
public class HistroyAdapter extends BaseAdapter {
    ArrayList<HistoryContent> m_arrHC = null;

    /**
     * 생성자
     * @param arrHC:리스트
     */
    public HistroyAdapter(ArrayList<HistoryContent> arrHC) {
        m_arrHC = arrHC;
    }

    /**
     * 아이템 개수 반환 함수
     * @return 아이템 개수
     */
    @Override
    public int getCount() {
        return m_arrHC.size();
    }

    /**
     * 아이템 반환 함수
     * @param position:위치
     * @return 아이템
     */
    @Override
    public Object getItem(int position) {
        return m_arrHC.get(position);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated only when none is passed in, and
        // if the inflater service is missing the method returns null.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null)
                convertView = inflater.inflate(R.layout.historylist, parent, false);
        }

        if (convertView != null) {
            TextView tvStartDate = (TextView) convertView.findViewById(R.id.tvHLStartDate);
            // getStartDate takes the first ten characters of the start datetime, or of the insert
            // date when the start string is under 18 characters. getStartDayNum then appends a
            // weekday label such as (월). Either part is empty when no usable date exists.
            tvStartDate.setText(m_arrHC.get(position).getStartDate() + m_arrHC.get(position).getStartDayNum());

            TextView tvCarNo = (TextView) convertView.findViewById(R.id.tvHLCarNo);
            tvCarNo.setText(m_arrHC.get(position).getCarNo());

            TextView tvStartName = (TextView) convertView.findViewById(R.id.tvHLStartName);
            tvStartName.setText(m_arrHC.get(position).getStart());

            TextView tvStartTime = (TextView) convertView.findViewById(R.id.tvHLStartTime);
            // Times are characters 11 to 15 of the stored string, such as 18:00. They are empty
            // when the string is under 18 characters, and unlike the date there is no fallback to
            // the insert date.
            tvStartTime.setText(m_arrHC.get(position).getStartTime());

            TextView tvArriveName = (TextView) convertView.findViewById(R.id.tvHLArriveName);
            tvArriveName.setText(m_arrHC.get(position).getArrive());

            TextView tvArriveTime = (TextView) convertView.findViewById(R.id.tvHLArriveTime);
            tvArriveTime.setText(m_arrHC.get(position).getArriveTime());

            FrameLayout flRemove = (FrameLayout) convertView.findViewById(R.id.flHLRemove);
            ImageView ivCheck = (ImageView) convertView.findViewById(R.id.ivHLRemoveCheck);
            ImageView ivUnCheck = (ImageView) convertView.findViewById(R.id.ivHLRemoveCheck_No);

            // Both branches set the frame's visibility, so a recycled row never keeps the previous
            // item's remove mode. The two check images are set only while the frame is shown.
            if(!m_arrHC.get(position).isRemoveView()) {
                flRemove.setVisibility(View.INVISIBLE);
            } else {
                flRemove.setVisibility(View.VISIBLE);

                // Exactly one of the checked and unchecked images is visible, chosen by the item's
                // remove flag.
                if(true == m_arrHC.get(position).isRemove()) {
                    ivCheck.setVisibility(View.VISIBLE);
                    ivUnCheck.setVisibility(View.INVISIBLE);
                } else {
                    ivCheck.setVisibility(View.INVISIBLE);
                    ivUnCheck.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }
}
