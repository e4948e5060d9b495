/*
 * Shows a web page with a title, both taken from the launching intent's "title" and "url" extras.
 * JavaScript is enabled, and either back view closes the screen.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.R;

public class WebviewActivity extends Activity {

	private TextView tvWTitle;
	private WebView wvW;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
                setContentView(R.layout.activity_webview);
        
        // Without an application context in DataMgr, the screen closes before reading extras or
        // loading a page.
        if ( DataMgr.getInstance().getApplicationContext() == null){
            finish();
            return;
        }
                
        tvWTitle = (TextView)findViewById(R.id.tvWTitle);

        wvW = (WebView)findViewById(R.id.wvW);

        Intent intent = getIntent();
        String title = intent.getExtras().getString("title");
        String url = intent.getExtras().getString("url");

        // Setting a WebViewClient keeps link navigation inside this WebView.
        wvW.setWebViewClient(new WebViewClient());
        wvW.getSettings().setJavaScriptEnabled(true);

        // A null extra leaves the layout's title unchanged or loads no page.
        if (title != null)
        	tvWTitle.setText(title);
        
        if (url != null)
        	wvW.loadUrl(url);
    } 
    
    public void onClick(View v)
    {
        switch(v.getId())
        {
        // Both back views finish the activity.
        case R.id.llWListback:
        case R.id.btnWListback:{
        		finish();
        	} break;
        }
    }
}
