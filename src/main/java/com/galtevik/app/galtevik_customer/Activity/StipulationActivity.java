/*
 * Shows four agreement checkboxes plus an all-agree box, and lets the user continue only once all
 * four are checked. onCreate binds the views, or closes the screen at once when DataMgr has no
 * application context. onClick dispatches on view id. Checkbox taps go through checkCBAgree, which
 * keeps btnAgree's activated state and the all-agree box in step. The text, row or icon of each
 * item opens WebviewActivity with a title and page. An activated btnAgree saves the agreement
 * through DataMgr and replaces this screen with MainActivity.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.MainActivity;
import com.galtevik.app.galtevik_customer.R;

public class StipulationActivity extends Activity {

    private CheckBox cbAllAgree;
    private CheckBox cbAgree1;
    private CheckBox cbAgree2;
    private CheckBox cbAgree3;
    private CheckBox cbAgree4;
    private Button btnAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stipulation);

        // Without an application context the screen finishes and every view field stays null.
        if(DataMgr.getInstance().getApplicationContext() == null)
        {
            finish();
        } else {
            cbAllAgree = (CheckBox) findViewById(R.id.cbAllAgree);
            cbAgree1 = (CheckBox) findViewById(R.id.cbAgree1);
            cbAgree2 = (CheckBox) findViewById(R.id.cbAgree2);
            cbAgree3 = (CheckBox) findViewById(R.id.cbAgree3);
            cbAgree4 = (CheckBox) findViewById(R.id.cbAgree4);
            btnAgree = (Button) findViewById(R.id.btnAgree);
        }
    }

    /**
     * Activates btnAgree only when all four boxes are checked. Any unchecked box also clears
     * cbAllAgree. For example, unchecking cbAgree3 after all-agree unchecks cbAllAgree and
     * deactivates the button. Checking all four one by one activates the button but leaves
     * cbAllAgree unchecked.
     */
    public void checkCBAgree()
    {
        if(cbAgree1.isChecked() && cbAgree2.isChecked() && cbAgree3.isChecked() && cbAgree4.isChecked())
        {
            btnAgree.setActivated(true);
        } else {
            cbAllAgree.setChecked(false);
            btnAgree.setActivated(false);
        }
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.cbAllAgree: {
                // Only checking cascades: unchecking the all-agree box leaves the four boxes as
                // they are.
                if (true == cbAllAgree.isChecked()) {
                    cbAgree1.setChecked(true);
                    cbAgree2.setChecked(true);
                    cbAgree3.setChecked(true);
                    cbAgree4.setChecked(true);
                    // Setting checked state from code does not fire click handlers, so the button
                    // state is updated here explicitly.
                    checkCBAgree();
                }
            } break;
            case R.id.cbAgree1: checkCBAgree(); break;
            case R.id.cbAgree2: checkCBAgree(); break;
            case R.id.cbAgree3: checkCBAgree(); break;
            case R.id.cbAgree4: checkCBAgree(); break;
            // The text, row and icon of an item fall through to the same page, so tapping any of
            // them behaves alike.
            case R.id.tvAgree1:
            case R.id.llAgree1:
            case R.id.ivAgree1: {
                Intent i = new Intent(this, WebviewActivity.class);
                i.putExtra("title", "이용약관 동의");
                i.putExtra("url", "http://www.taxi-service.example/app/terms/택시이용동의.html");
                startActivity(i);
            } break;
            case R.id.tvAgree2:
            case R.id.llAgree2:
            case R.id.ivAgree2: {
                Intent i = new Intent(this, WebviewActivity.class);
                i.putExtra("title", "위치기반 서비스 이용 동의");
                i.putExtra("url", "http://www.taxi-service.example/app/terms/위치기반서비스이용동의.html");
                startActivity(i);
            } break;
            case R.id.tvAgree3:
            case R.id.llAgree3:
            case R.id.ivAgree3: {
                Intent i = new Intent(this, WebviewActivity.class);
                i.putExtra("title", "개인정보 취급 방침");
                i.putExtra("url", "http://www.taxi-service.example/app/terms/개인정보취급방침.html");
                startActivity(i);
            } break;
            case R.id.tvAgree4:
            case R.id.llAgree4:
            case R.id.ivAgree4: {
                Intent i = new Intent(this, WebviewActivity.class);
                i.putExtra("title", "만 14세 이상 서비스 이용 동의");
                i.putExtra("url", "http://www.taxi-service.example/app/terms/만14세이상서비스이용동의.html");
                startActivity(i);
            } break;
            case R.id.btnAgree: {
                // The gate is the activated state, not enabled, so the button still receives taps
                // and simply ignores them until all four are agreed.
                if (true == btnAgree.isActivated()) {
                    DataMgr.getInstance().saveStipulation();

                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                    // Finishing removes this screen from the back stack, so back from MainActivity
                    // does not return to the agreement.
                    finish();

                }
            } break;
        }
    }
    
}
