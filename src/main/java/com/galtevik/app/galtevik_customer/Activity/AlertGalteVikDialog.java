/*
 * A full-screen translucent modal with a message and two buttons, where only the left button
 * reports back to the caller. The left button posts an empty message with the caller-chosen what
 * code to the caller's Handler and then closes the dialog. The right button and the llAND view
 * only close it. The constructor captures the texts and callback target, and onCreate applies them
 * to the views, so they are fixed before show.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.R;

public class AlertGalteVikDialog extends Dialog {

    private TextView tvContent;
    private Button btnLeft;
    private Button btnRight;
    private LinearLayout llAND;

    private String m_strContent = "";
    private String m_strLeftBtnText = "";
    private String m_strRightBtnText = "";
    private Handler m_Handler = null;
    private int m_nMessageWhat = 0;

    public AlertGalteVikDialog(Context context, Handler handler, int nMessageWhat, String strContent, String strLeftBtnText, String strRightBtnText) {
        // The translucent no-title theme lets the screen behind show through, and onCreate then
        // dims it.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        m_strContent = strContent;
        m_strLeftBtnText = strLeftBtnText;
        m_strRightBtnText = strRightBtnText;
        m_Handler = handler;
        m_nMessageWhat = nMessageWhat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A freshly built LayoutParams replaces the window's attributes with defaults plus the dim
        // flag. The 0.8 dimAmount darkens what lies behind by 80 percent.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.activity_alertnavicalldialog);

        tvContent = (TextView) findViewById(R.id.tvContent);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);
        llAND = (LinearLayout) findViewById(R.id.llAND);

        tvContent.setText(m_strContent);

        btnLeft.setText(m_strLeftBtnText);
        btnRight.setText(m_strRightBtnText);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null Handler is allowed; the left button then behaves like the right one. The
                // message is queued before dismiss, and the Handler processes it later on its own
                // looper.
                if(m_Handler != null)
                    m_Handler.sendEmptyMessage(m_nMessageWhat);
                dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // A tap on llAND also closes the dialog without notifying the Handler.
        llAND.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
}

}
