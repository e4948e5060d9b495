package com.galtevik.app.galtevik_customer.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.R;

import java.util.ArrayList;

/**
 * LU 친구 어댑터
 */
public class FriendAdapter extends BaseAdapter {
    /**
     * The caller's list is shared. addList and delList change it directly, so notifyDataSetChanged
     * must follow them.
     */
    ArrayList<FriendContent> m_arrFC = null;
    Handler m_Handler = null;

    /**
     * 생성자
     * @param arrFC :
     * @param handler: 핸들러
     */
    public FriendAdapter(ArrayList<FriendContent> arrFC, Handler handler) {
        m_arrFC = arrFC;
        m_Handler = handler;
    }

    /**
     * 리스트에 추가 함수
     * @param friendContent : 친구 정보
     */
    public void addList(FriendContent friendContent) {
        m_arrFC.add(friendContent);
    }

    /**
     * 리스트에서 삭제 함수
     * @param nPosition:위치
     */
    public void delList(int nPosition) {
        // Removing shifts later items down. Positions captured by existing row listeners stay
        // stale until the list is redrawn.
        m_arrFC.remove(nPosition);
    }

    /**
     * 아이템 개수 반환 함수
     * @return 아이템 개수
     */
    @Override
    public int getCount() {
        return m_arrFC.size();
    }

    /**
     * 아이템 반환 함수
     * @param position:위치
     * @return 아이템
     */
    @Override
    public Object getItem(int position) {
        return m_arrFC.get(position);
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
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null)
                convertView = inflater.inflate(R.layout.notifyfriend, parent, false);
        }

        if (convertView != null) {
            TextView tv = (TextView) convertView.findViewById(R.id.tvNotifyfriendName);

            // Row text is shown as "name(number)".
            tv.setText(m_arrFC.get(position).getName() + "(" + m_arrFC.get(position).getNumber() + ")");

            LinearLayout llDelete = (LinearLayout) convertView.findViewById(R.id.llNotifyfriendDelete);
            ImageButton btnDelete = (ImageButton) convertView.findViewById(R.id.btnNotifyfriendDelete);
            // The row container and the button send the same message. Listeners are replaced on
            // every bind, so a recycled row reports its current position.
            llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message has what MSG_END_DELFRIEND and carries the row index in arg1.
                    m_Handler.sendMessage(Message.obtain(m_Handler, GalteVikDefine.MSG_END_DELFRIEND, position, 0));
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_Handler.sendMessage(Message.obtain(m_Handler, GalteVikDefine.MSG_END_DELFRIEND, position, 0));
                }
            });



        }

        return convertView;
    }
}
