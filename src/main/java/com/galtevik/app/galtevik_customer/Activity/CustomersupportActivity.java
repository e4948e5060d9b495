/*
 * Shows the support screen, built from two lists. In the contact list, the first row dials and the
 * second opens a mail composer. In the second list, the first row opens a page in WebviewActivity
 * and the second starts a version check through JSONHelper. While alive, the activity registers
 * its Handler with DataMgr, so code holding that reference can post MSG_REQ_APPUPDATE to show the
 * update prompt or MSG_RES_LATESTVERSION to show a toast. Confirming the prompt posts
 * MSG_RUN_APPUPDATE back to the same Handler, which opens the store page.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galtevik.app.galtevik_customer.Adapter.CustomerSupportAdapter;
import com.galtevik.app.galtevik_customer.Adapter.CustomerSupportContent;
import com.galtevik.app.galtevik_customer.Adapter.StipulationAdapter;
import com.galtevik.app.galtevik_customer.Adapter.StipulationContent;
import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.JSON.JSONHelper;
import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.R;

import java.util.ArrayList;

public class CustomersupportActivity extends Activity {

    private ListView lvCSLicense;
    private ListView lvCSCustomer;
/**
 * Built with no looper argument, the Handler binds to the thread that constructs the activity.
 * handleMessage ignores any what code other than the three update codes.
 */
private Handler customrsupportHandler = new Handler()
{
    @Override
    public void handleMessage(Message msg)
    {
        if(msg.what == GalteVikDefine.MSG_REQ_APPUPDATE)
        {
            reqAppUodate();
        }
        else if(msg.what == GalteVikDefine.MSG_RUN_APPUPDATE)
        {
            runAppUodate();
        }
        else if(msg.what == GalteVikDefine.MSG_RES_LATESTVERSION)
        {
            resLatestVersion();
        }
    }
};
    public void reqAppUodate() {
        // Passing MSG_RUN_APPUPDATE as the dialog's code makes its left button loop back into this
        // Handler and on to runAppUodate. The right button only closes the prompt.
        AlertGalteVikDialog dlg = new AlertGalteVikDialog(CustomersupportActivity.this, customrsupportHandler, GalteVikDefine.MSG_RUN_APPUPDATE, "최신 버전의 앱이 배포되었습니다.\n스토어로 이동하시겠습니까?", "이동", "취소");
        dlg.show();
    }

    public void runAppUodate() {

        // The store details page is built from this build's own package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);

    }


    public void resLatestVersion() {

        Toast.makeText(this, "업데이트할 내용이 없습니다." ,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customersupport);

        // Without a DataMgr application context, the screen closes before any list or Handler is
        // wired up.
        if(DataMgr.getInstance().getApplicationContext() == null) {
            finish();
            return;
        }

        lvCSLicense = (ListView) findViewById(R.id.lvCSLicense);
        lvCSCustomer = (ListView) findViewById(R.id.lvCSCustomer);
        // This registration is paired with the clearing in onDestroy.
        DataMgr.getInstance().setCustomersupportHandler(customrsupportHandler);
        ArrayList<CustomerSupportContent> arrayList = new ArrayList<>();

        arrayList.add(new CustomerSupportContent("전화 문의", "1500-0000"));
        arrayList.add(new CustomerSupportContent("이메일 문의", "support@taxiapp.example"));

        // The extra row appears only when the test-server flag is on. It shows the server address,
        // and it has no tap action because the click listener handles only positions 0 and 1.
        if(true == GalteVikDefine.isTestCallServer())
            arrayList.add(new CustomerSupportContent("테스트서버", GalteVikDefine.getCallServer()));

        CustomerSupportAdapter adapterCS = new CustomerSupportAdapter(arrayList);
        lvCSCustomer.setAdapter(adapterCS);

        lvCSCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CustomerSupportContent listViewItem = (CustomerSupportContent) adapterView.getItemAtPosition(i);
                // Actions are chosen by position, so the order of rows added to arrayList must
                // match these indexes.
                if(i == 0){
                    // Dialing happens only when DataMgr allows it. ACTION_CALL needs call
                    // permission; a SecurityException is caught and printed, so the tap then does
                    // nothing visible.
                    if(true == DataMgr.getInstance().isUseSendcall()) {
                    try {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + listViewItem.getLink())));
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                }else if(1 == i){
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + listViewItem.getLink())));
                }

            }
        });



        ArrayList<StipulationContent> arraylicense = new ArrayList<>();
        arraylicense.add(new StipulationContent("오픈소스 라이센스", "http://www.taxiapp.example/app/오픈소스라이센스.html"));
        // The second entry carries an empty URL because its row starts the version check rather
        // than opening a page.
        arraylicense.add(new StipulationContent("업데이트 확인", ""));


        StipulationAdapter adapterLicense = new StipulationAdapter(arraylicense);
        lvCSLicense.setAdapter(adapterLicense);

        lvCSLicense.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) {
                    StipulationContent listViewItem = (StipulationContent) adapterView.getItemAtPosition(i);
                    Intent intent = new Intent(CustomersupportActivity.this, WebviewActivity.class);
                    intent.putExtra("title", listViewItem.getStipulation());
                    intent.putExtra("url", listViewItem.getUrl());
                    startActivity(intent);
                }else if(1 == i){
                    // The version code is turned into a string by concatenating it with an empty
                    // string.
                    JSONHelper.checkAppVersion(getPackageName(), DataMgr.getInstance().getVersionCode() + "");


                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference stops DataMgr from posting update messages to a destroyed
        // activity.
        DataMgr.getInstance().setCustomersupportHandler(null);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCSListback:
            case R.id.btnCSListback:
                finish();
                break;
            default:
                break;
        }
    }
}
