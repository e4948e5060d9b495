/*
 * Manages up to three notify friends picked from the device contacts, together with an auto-notify
 * checkbox. The list is loaded from DataMgr into a FriendAdapter. Each change (add, delete or
 * checkbox toggle) is flattened by saveNotifyFriend into three name and number slots, written
 * through DataMgr.updateFriend, and then reloaded. nlHandler receives row deletions from the
 * adapter and the settings request from the permission dialog. checkBtnActivate keeps the add
 * button's activated state in step with the three-entry cap.
 */
package com.galtevik.app.galtevik_customer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.galtevik.app.galtevik_customer.Adapter.FriendAdapter;
import com.galtevik.app.galtevik_customer.Adapter.FriendContent;
import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.GalteVikLog;
import com.galtevik.app.galtevik_customer.R;

public class NotifylistActivity extends Activity
{
    /**
     * Holds the activity, because inside the checkbox listener's anonymous class 'this' is the
     * listener, which cannot serve as the dialog's context.
     */
    Context mContext;
    private Button btnNLAddFriend;
    private ListView lvNLFriend;
    private CheckBox cbNLAutoNotify;
    private FriendAdapter friendAdapter;
    private boolean bNotiUse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifylist);

        if(null == DataMgr.getInstance().getApplicationContext())
        {
            finish();
        }
        else
        {
            btnNLAddFriend = (Button)findViewById(R.id.btnNLAddFriend);
            lvNLFriend = (ListView)findViewById(R.id.lvNLFriend);
            cbNLAutoNotify = (CheckBox)findViewById(R.id.cbNLAutoNotify);

            // loadFriend runs before getFriend, so the adapter is built from freshly loaded data.
            DataMgr.getInstance().loadFriend();
            // The adapter gets nlHandler, which treats MSG_END_DELFRIEND as "delete row arg1".
            friendAdapter = new FriendAdapter(DataMgr.getInstance().getFriend(), nlHandler);

            // The box shows the stored value. Because its listener is attached afterwards, this
            // initial setChecked does not trigger a save.
            bNotiUse = DataMgr.getInstance().isNotiUse();
            cbNLAutoNotify.setChecked(bNotiUse);

            mContext = this;

            cbNLAutoNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked)
                {
                    // Without SMS permission, bNotiUse is left unchanged and the box is forced
                    // back off. The dialog's MSG_RUN_APPLICATIONSETTING opens the app settings.
                    if (false == DataMgr.getInstance().isUseSendSms())
                    {
                        AlertGalteVikDialog alertGalteVikDialog = new AlertGalteVikDialog(mContext,
                                nlHandler,
                                GalteVikDefine.MSG_RUN_APPLICATIONSETTING,
                                "SMS, 주소록 서비스 사용권한을 켜주세요",
                                "켜기",
                                "취소");
                        alertGalteVikDialog.show();
                        // Detached while the box is reset, so the reset shows no second dialog.
                        cbNLAutoNotify.setOnCheckedChangeListener(null);
                        cbNLAutoNotify.setChecked(false);
                        cbNLAutoNotify.setOnCheckedChangeListener(this);
                    }
                    else
                    {
                        // The new state is saved together with the current friend list, since
                        // updateFriend writes both in one call.
                        bNotiUse = bChecked;
                        saveNotifyFriend();
                    }
                }
            });

            lvNLFriend.setAdapter(friendAdapter);

            checkBtnActivate();
        }
    }

    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.llNLListback:
            case R.id.btnNLListback:
            {
                finish();
            }
            break;

            case R.id.btnNLAddFriend:
            {
                // Without contacts permission, the dialog can send the user to app settings
                // instead of opening the picker.
                if (false == DataMgr.getInstance().isUseReadContacts())
                {
                    AlertGalteVikDialog alertGalteVikDialog = new AlertGalteVikDialog(this,
                            nlHandler,
                            GalteVikDefine.MSG_RUN_APPLICATIONSETTING,
                            "SMS, 주소록 서비스 사용권한을 켜주세요",
                            "켜기",
                            "취소");
                    alertGalteVikDialog.show();
                }
                else
                {
                    // The button is deactivated at three entries, so the contact picker only opens
                    // below the cap. Its result arrives as ACTIVITY_REQUESTCODE_CONTACTS.
                    if(true == btnNLAddFriend.isActivated())
                    {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), GalteVikDefine.ACTIVITY_REQUESTCODE_CONTACTS);
                    }
                }
            }
            break;
        }
    }

    private Handler nlHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == GalteVikDefine.MSG_END_DELFRIEND)
            {
                // The index must satisfy 0 <= arg1 < count, so a stale or bad index is ignored
                // rather than passed to delList.
                if (msg.arg1 >= 0 && friendAdapter.getCount() > msg.arg1)
                {
                    friendAdapter.delList(msg.arg1);
                    friendAdapter.notifyDataSetChanged();
                    saveNotifyFriend();
                    checkBtnActivate();
                }
            }
            else if (msg.what == GalteVikDefine.MSG_RUN_APPLICATIONSETTING)
            {
                // Opens this app's settings page. onActivityResult acts only on
                // ACTIVITY_REQUESTCODE_CONTACTS, so returning from here changes nothing.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", getPackageName(), null)), GalteVikDefine.ACTIVITY_REQUESTCODE_APPLICATIONSETTING);
            }
        }
    };

    /**
     * Activated below three entries. For example, a count of 2 leaves the button active, while a
     * count of 3 deactivates it, which is what onClick checks before opening the picker.
     */
    public void checkBtnActivate()
    {
        if (friendAdapter.getCount() < 3)
        {
            btnNLAddFriend.setActivated(true);
        }
        else
        {
            btnNLAddFriend.setActivated(false);
        }
    }

    /**
     * Maps rows 0, 1 and 2 to the three slots. Unused slots stay empty; for example, with two
     * friends the third name and number are both "". Rows past index 2 are not saved. loadFriend
     * afterwards brings DataMgr's copy in line with what was written.
     */
    public void saveNotifyFriend()
    {
        String strName1 = "";
        String strNumber1 = "";
        String strName2 = "";
        String strNumber2 = "";
        String strName3 = "";
        String strNumber3 = "";

        for(int i = 0; i < friendAdapter.getCount(); i++)
        {
            FriendContent friendContent = (FriendContent)friendAdapter.getItem(i);

            if(0 == i)
            {
                strName1 = friendContent.getName();
                strNumber1 = friendContent.getNumber();
            }
            else if(1 == i)
            {
                strName2 = friendContent.getName();
                strNumber2 = friendContent.getNumber();
            }
            else if(2 == i)
            {
                strName3 = friendContent.getName();
                strNumber3 = friendContent.getNumber();
            }
        }

        DataMgr.getInstance().updateFriend(strName1, strNumber1, strName2, strNumber2, strName3, strNumber3, bNotiUse);
        DataMgr.getInstance().loadFriend();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GalteVikDefine.ACTIVITY_REQUESTCODE_CONTACTS)
        {
            if (data != null && data.getData() != null)
            {
                // Asks the picked contact Uri for just two columns, display name and number. The
                // check below requires both to be present.
                Cursor cursor = getContentResolver().query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst() && cursor.getCount() > 0 && cursor.getColumnCount() > 1)
                    {
                        String strName = cursor.getString(0);
                        String strNumber = "";

                        String strRawNumber = cursor.getString(1);

                        if (strRawNumber != null)
                        {
                            // Strips hyphens and turns +82 into a leading 0, so "+8210-1234-5678"
                            // becomes "01012345678". Both replacements act on every occurrence in
                            // the string.
                            strNumber = strRawNumber.replace("-", "").replace("+82", "0");
                        }
                        GalteVikLog.d("Name[" + strName + "]Number[" + strNumber + "]");

                        // The cap is checked again here, because the picker result can arrive
                        // regardless of the button state.
                        if (friendAdapter.getCount() < 3)
                        {
                            if ((strName != null) && (strNumber != null))
                            {
                                if ((strName.length() != 0) && (strNumber.length() != 0))
                                {
                                    boolean bAdd = true;

                                    // An entry counts as a duplicate only when both the name and
                                    // the number match, so the same name with another number is
                                    // still added.
                                    for (int i = 0; i < friendAdapter.getCount(); i++)
                                    {
                                        FriendContent friendContent = (FriendContent) friendAdapter.getItem(i);
                                        if ((true == strName.equals(friendContent.getName())) && (true == strNumber.equals(friendContent.getNumber())))
                                        {
                                            bAdd = false;
                                            break;
                                        }
                                    }

                                    if (true == bAdd)
                                    {
                                        friendAdapter.addList(new FriendContent(strName, strNumber));
                                        friendAdapter.notifyDataSetChanged();

                                        saveNotifyFriend();

                                        checkBtnActivate();
                                    }
                                }
                            }
                        }
                    }
                    // Closed whenever the query returned a cursor, whether or not a friend was
                    // added.
                    cursor.close();
                }
            }
        }
    }
}
