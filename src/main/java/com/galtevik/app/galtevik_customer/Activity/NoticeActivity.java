/*
 * Shows DataMgr's notice list and opens a tapped notice in WebviewActivity, passing its title and
 * URL as extras. The first time a notice is opened, it is marked read both in its list entry and
 * through DataMgr.readNotice, and the list is redrawn.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galtevik.app.galtevik_customer.Adapter.NoticeAdapter;
import com.galtevik.app.galtevik_customer.Adapter.NoticeContent;
import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.R;

public class NoticeActivity extends Activity
{
    private ListView lvNNotice;
    private NoticeAdapter noticeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        // When DataMgr has no application context, IntroActivity.appStart has not run in this
        // process, so the screen closes instead of building its list. finish does not return early
        // here; the else branch is what skips the setup.
        if(null == DataMgr.getInstance().getApplicationContext())
        {
            finish();
        }
        else
        {
            lvNNotice = (ListView)findViewById(R.id.lvNNotice);

            noticeAdapter = new NoticeAdapter(DataMgr.getInstance().getNotice());
            lvNNotice.setAdapter(noticeAdapter);
            lvNNotice.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    NoticeContent noticeContent = (NoticeContent) adapterView.getItemAtPosition(i);
                    Intent intent = new Intent(NoticeActivity.this, WebviewActivity.class);
                    intent.putExtra("title", noticeContent.getTitle());
                    intent.putExtra("url", noticeContent.getUrl());
                    startActivity(intent);

                    // Only the first open of a notice records it. The notice id is passed as a
                    // string, and the adapter is refreshed so the read state shows.
                    if(false == noticeContent.isRead())
                    {
                        noticeContent.setRead();
                        DataMgr.getInstance().readNotice(noticeContent.getDateTime(), ""+noticeContent.getNoticeId());
                        noticeAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void onClick(View v)
    {
        switch(v.getId())
        {
            // The back row and the back button both close the screen.
            case R.id.llNListback:
            case R.id.btnNListback:
            {
                finish();
            }
            break;
        }
    }
}
