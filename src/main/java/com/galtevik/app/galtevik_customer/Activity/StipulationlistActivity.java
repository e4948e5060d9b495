/*
 * Lists the four agreement documents in a ListView and opens the tapped one in WebviewActivity.
 * onCreate builds StipulationContent entries, each a title and page, and hands them to a
 * StipulationAdapter. The item click listener reads the tapped entry back from the adapter and
 * passes its title and page as intent extras. onClick closes the screen from either back control.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galtevik.app.galtevik_customer.Adapter.StipulationAdapter;
import com.galtevik.app.galtevik_customer.Adapter.StipulationContent;
import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.R;

import java.util.ArrayList;

public class StipulationlistActivity extends Activity {

    private ListView lvSLService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stipulationlist);

        // Same guard as the agreement screen: with no application context the list is never built.
        if (DataMgr.getInstance().getApplicationContext() == null) {
            finish();
        } else {
            lvSLService = (ListView) findViewById(R.id.lvSLService);

            ArrayList<StipulationContent> aStipulation = new ArrayList<>();

            // List order sets each item's position, so position 0 is this first document.
            aStipulation.add(new StipulationContent("이용약관 동의", "http://www.taxi-service.example/app/terms/택시이용동의.html"));
            aStipulation.add(new StipulationContent("위치기반 서비스 이용 동의", "http://www.taxi-service.example/app/terms/위치기반서비스이용동의.html"));
            aStipulation.add(new StipulationContent("개인정보 취급 방침", "http://www.taxi-service.example/app/terms/개인정보취급방침.html"));
            aStipulation.add(new StipulationContent("만 14세 이상 서비스 이용 동의", "http://www.taxi-service.example/app/terms/만14세이상서비스이용동의.html"));

            StipulationAdapter stipulationAdapter = new StipulationAdapter(aStipulation);
            lvSLService.setAdapter(stipulationAdapter);

            lvSLService.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast holds only while the adapter returns the StipulationContent objects
                    // it was given.
                    StipulationContent stipulation = (StipulationContent) parent.getItemAtPosition(position);

                    Intent i = new Intent(StipulationlistActivity.this, WebviewActivity.class);
                    i.putExtra("title", stipulation.getStipulation());
                    i.putExtra("url", stipulation.getUrl());
                    startActivity(i);
                }
            });
        }
    }

    /**
     * The back row and back button both just finish this screen.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.llSLListback:
            case R.id.btnSLListback: {
                finish();
            } break;
        }
    }
}
