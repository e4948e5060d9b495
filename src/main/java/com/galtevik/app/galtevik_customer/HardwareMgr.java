/*
 * Static helpers that wrap Android system services: sending an SMS, checking the GPS provider,
 * checking for any connected or connecting network, playing a vibration pattern and posting a
 * notification. The methods share no state and can be called in any order; each one that looks a
 * service up through the Context returns false or does nothing when that lookup yields null.
 */
package com.galtevik.app.galtevik_customer;

import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;

public class HardwareMgr {
    //문자 보내기
    static public void sendSms( String phone_num, String msg ) {
        final SmsManager sms = SmsManager.getDefault();
        // A null service-centre address uses the default, and the null sent and delivery intents
        // mean the caller gets no report of success or failure.
        sms.sendTextMessage(phone_num, null, msg, null, null );
    }

    //GPS 사용 가능 여부 확인
    static public boolean isGpsEnable( Context ctx ) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager is reported as GPS being off.
        if (lm == null) return false;

        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    static public boolean isNetworkAvailable(Context ctx){
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)
                ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);

        if( cm != null ) {
            // getNetworkInfo yields null for a network type the device lacks, so each result is
            // null-checked before use.
            NetworkInfo wmanNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean isWmanAvailable = false;
            boolean isMobileAvailable = false;
            boolean isWifiAvailable = false;

            if (wmanNetwork != null)
                isWmanAvailable = wmanNetwork.isConnectedOrConnecting();
            if (mobileNetwork != null)
                isMobileAvailable = mobileNetwork.isConnectedOrConnecting();
            if (wifiNetwork != null)
                isWifiAvailable = wifiNetwork.isConnectedOrConnecting();

            // Any single type suffices; for example, Wi-Fi still connecting while mobile and WiMAX
            // are down gives true.
            if (isWmanAvailable || isMobileAvailable || isWifiAvailable)
                result = true;
        }

        return result;
    }

    static public void vibratorPattern( Context ctx ) {
        Vibrator vibrator = (Vibrator)ctx.getSystemService( ctx.VIBRATOR_SERVICE );
        if( vibrator != null ) {
            // Values alternate wait and vibrate in milliseconds: start at once, buzz 500, pause
            // 200, buzz 400, pause 100; repeat index -1 plays it once.
            long[] pattern = {0, 500, 200, 400, 100};
            vibrator.vibrate(pattern, -1);
        }
    }

    static public void Notification( Context ctx) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.taxi)
                        .setContentTitle("해오름택시 알림")
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{0, 500, 200, 400, 100})
                        .setContentText("택시 도착 1분전입니다.");

        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);

        if( mNotificationManager != null )
            mNotificationManager.notify(1, mBuilder.build());
    }
}
