/*
 * Asks the user to rate the driver of the completed call. The screen shows the driver name from
 * DataMgr in a coloured span. Either button sends the rating through JSONHelper and returns to
 * MainActivity. Pressing back twice within 1.5 seconds ends the app process.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.JSON.JSONHelper;
import com.galtevik.app.galtevik_customer.MainActivity;
import com.galtevik.app.galtevik_customer.R;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;

public class RatingActivity extends Activity
{
    TextView tvRatingDriver;
    private long lLastBackTime = 0;

    @Override
    public void onBackPressed()
    {
        // lLastBackTime starts at 0, so the first press always shows the toast. For example, a
        // press at t and another at t+1200 ms exits, while a second press at t+2000 ms shows the
        // toast again and restarts the window.
        if (System.currentTimeMillis() - lLastBackTime < 1500)
        {
            // The task is sent back and this activity finished before the process is killed.
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid() );
        }
        else
        {
            Toast.makeText(this, "\'뒤로\' 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            lLastBackTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        // A null context means IntroActivity has not initialised DataMgr in this process, so the
        // screen closes.
        if(null == DataMgr.getInstance().getApplicationContext())
        {
            finish();
        }
        else
        {
            tvRatingDriver = (TextView)findViewById(R.id.tvRatingDriver);

            String strDrvNm = DataMgr.getInstance().getDrvNm();
            String textString = strDrvNm + " 기사님은 어떠셨나요?";

            SpannableString sText = new SpannableString(textString);
            // Colours the driver name plus the next four characters of the fixed suffix, i.e. the
            // span runs from index 0 to the name's length + 4.
            sText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bluegreen)), 0, strDrvNm.length() + 4, 0);
            tvRatingDriver.setText(sText);
        }
    }

    public void onClick(View v)
    {
        switch(v.getId())
        {
            // Sends KINDNESS_GOOD or KINDNESS_BAD. Both then clear the arrival state, reset the
            // mode to 0, and return to MainActivity.
            case R.id.btnKindnessGood:
            {
                JSONHelper.reqCallKindnessDriver(DataMgr.KINDNESS_GOOD);
                Toast.makeText(this, "이용해주셔서 감사합니다.", Toast.LENGTH_LONG).show();

                TmapHelper.getInstance().clearArrive();

                DataMgr.getInstance().setModeType(DataMgr.MODE_MAIN);
                startActivity(new Intent(this, MainActivity.class));
                // Finishing keeps the rating screen off the back stack, so back from MainActivity
                // does not return here.
                finish();
            }
            break;

            case R.id.btnKindnessBad:
            {
                JSONHelper.reqCallKindnessDriver(DataMgr.KINDNESS_BAD);
                Toast.makeText(this, "이용해주셔서 감사합니다.", Toast.LENGTH_LONG).show();

                TmapHelper.getInstance().clearArrive();

                DataMgr.getInstance().setModeType(DataMgr.MODE_MAIN);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
            break;
        }
    }
}
