/*
 * Lists stored call history and shows either the list or an empty-state panel, depending on
 * whether there are any entries. The edit button's activated state acts as its enabled flag. It
 * opens HistoryRemoveActivity for a result only when entries exist, and when that screen returns
 * the list is reloaded from DataMgr so that deletions appear.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galtevik.app.galtevik_customer.Adapter.HistroyAdapter;
import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.R;

public class HistoryActivity extends Activity {

    private ListView lvHHistory;
    private Button btnEditHistory;
    private LinearLayout llHHistory;
    private LinearLayout llHHistoryNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        if(DataMgr.getInstance().getApplicationContext() == null) {
            finish();
            return;
        }
        lvHHistory = (ListView) findViewById(R.id.lvHHistory);
        btnEditHistory = (Button) findViewById(R.id.btnEditHistory);
        llHHistory = (LinearLayout) findViewById(R.id.llHHistory);
        llHHistoryNo = (LinearLayout) findViewById(R.id.llHHistoryNo);

        loadHistory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list reloads for this request code whatever the result code, so it refreshes whether
        // the user deleted entries or just backed out.
        if(requestCode == GalteVikDefine.ACTIVITY_REQUESTCODE_HISTORYREMOVE)
        {
            loadHistory();
        }
    }

    public void loadHistory()
    {
        DataMgr.getInstance().loadHistory();
        // This passes false to getHistory, where the remove screen passes true.
        HistroyAdapter adapter = new HistroyAdapter(DataMgr.getInstance().getHistory(false));
        lvHHistory.setAdapter(adapter);

        // INVISIBLE rather than GONE keeps both panels' layout space, so the visible panel stays
        // in the same place.
        if(adapter.getCount() > 0)
        {
            btnEditHistory.setActivated(true);
            llHHistory.setVisibility(View.VISIBLE);
            llHHistoryNo.setVisibility(View.INVISIBLE);
        }
        else
        {
            btnEditHistory.setActivated(false);
            llHHistory.setVisibility(View.INVISIBLE);
            llHHistoryNo.setVisibility(View.VISIBLE);
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHListback:
            case R.id.btnHListback:
                finish();
                break;
            case R.id.btnEditHistory:
                // Activated does not block clicks, so this check is what keeps the remove screen
                // closed while the list is empty.
                if(true == btnEditHistory.isActivated())
                    startActivityForResult(new Intent(HistoryActivity.this, HistoryRemoveActivity.class), GalteVikDefine.ACTIVITY_REQUESTCODE_HISTORYREMOVE);
                break;
            default:
                break;
        }

    }

}
