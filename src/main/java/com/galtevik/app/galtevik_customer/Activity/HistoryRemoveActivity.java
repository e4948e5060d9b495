/*
 * Lets the user mark history entries and delete the marked ones. Each HistoryContent carries its
 * own remove flag. A row tap toggles that flag, and the select-all controls set every flag. After
 * each change, checkCBRemove re-derives the controls: it unchecks the select-all box once any
 * entry is unmarked, and it activates the remove button only while at least one entry is marked.
 * Pressing the activated remove button deletes the marked entries through DataMgr by call id and
 * finishes, and HistoryActivity then reloads.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galtevik.app.galtevik_customer.Adapter.HistoryContent;
import com.galtevik.app.galtevik_customer.Adapter.HistroyAdapter;
import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.R;

public class HistoryRemoveActivity extends Activity {

    private ListView lvHRHistory;
    private CheckBox cbHRAllRemove;
    private Button btnHRRemove;

    private HistroyAdapter adapterRemove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_remove);
        if(DataMgr.getInstance().getApplicationContext() == null) {
            finish();
            return;
        }
        btnHRRemove = (Button) findViewById(R.id.btnHRRemove);
        lvHRHistory = (ListView) findViewById(R.id.lvHRHistory);
        cbHRAllRemove = (CheckBox) findViewById(R.id.cbHRAllRemove);

        adapterRemove = new HistroyAdapter(DataMgr.getInstance().getHistory(true));
        lvHRHistory.setAdapter(adapterRemove);
        // This syncs the checkbox and the button with whatever flags the loaded entries already
        // hold.
        checkCBRemove();

        lvHRHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HistoryContent listViewItem = (HistoryContent) adapterView.getItemAtPosition(i);
                listViewItem.setRemove(!listViewItem.isRemove());
                notifyRemoveListView();
                checkCBRemove();
            }
        });
    }

    public void notifyRemoveListView()
    {
        adapterRemove.notifyDataSetChanged();
    }

    public void setCheckAllRemove()
    {
        // setCheckAllRemove only ever sets flags and never clears them.
        for(int i=0; i< adapterRemove.getCount(); i++)
        {
            HistoryContent content = (HistoryContent) adapterRemove.getItem(i);
            content.setRemove(true);
        }
        notifyRemoveListView();
    }

    public boolean isCheckAllRemove()
    {
        // On an empty list this returns true, while isCheckRemove returns false. An empty screen
        // therefore leaves the box as it is and the button inactive.
        boolean bResult = true;
        for(int i=0; i< adapterRemove.getCount(); i++)
        {
            HistoryContent content = (HistoryContent) adapterRemove.getItem(i);
            if(false == content.isRemove())
            {
                bResult = false;
                break;
            }
        }
        return bResult;
    }

    public boolean isCheckRemove()
    {
        boolean bResult = false;
        for(int i=0; i< adapterRemove.getCount(); i++)
        {
            HistoryContent content = (HistoryContent) adapterRemove.getItem(i);
            if(true == content.isRemove())
            {
                bResult = true;
                break;
            }
        }
        return bResult;
    }

    public void runRemove()
    {
        for(int i=0; i< adapterRemove.getCount(); i++)
        {
            HistoryContent content = (HistoryContent) adapterRemove.getItem(i);
            if(true == content.isRemove())
            {
                // Entries are removed from storage one by one by call id. The activity then
                // finishes without reloading its own list.
                DataMgr.getInstance().deleteHistory(content.getCallId());
            }
        }

    }
    public void checkCBRemove()
    {
        // This method only ever unchecks the box. If all three of three entries are marked by
        // tapping rows, the box stays unchecked; only the select-all handlers check it.
        if(false == isCheckAllRemove())
            cbHRAllRemove.setChecked(false);
        if(true == isCheckRemove())
            btnHRRemove.setActivated(true);
        else
            btnHRRemove.setActivated(false);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHRListback:
            case R.id.btnHRListback:
                finish();
                break;
            case R.id.llHRAllRemove:
            case R.id.tvHRAllRemove:

                // Tapping the label row only selects all. When the box is already checked, it
                // changes no marks.
                if(false == cbHRAllRemove.isChecked()) {
                    cbHRAllRemove.setChecked(true);
                    setCheckAllRemove();
                }
                checkCBRemove();
                break;
            // The checkbox has already toggled by the time this runs. Unchecking it clears no
            // marks, so every entry stays marked and the button stays active.
            case R.id.cbHRAllRemove:
                if(true == cbHRAllRemove.isChecked())
                    setCheckAllRemove();
                checkCBRemove();
                break;
            case R.id.btnHRRemove:
                // The activated state gates deletion, because the button still receives clicks
                // while inactive.
                if(true == btnHRRemove.isActivated()) {
                    runRemove();
                    finish();
                }
                break;
            default:
                break;
        }

    }

}
