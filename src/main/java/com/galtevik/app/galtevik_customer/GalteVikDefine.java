/*
 * Holds app-wide constants and static helpers: request codes for startActivityForResult, Handler
 * message codes, call-type strings, the call-server choice, and parsing and formatting helpers.
 * getInt and getDouble turn null, empty or malformed text into 0. The time and coordinate helpers
 * build on them, so bad numeric input adds zero seconds or yields an invalid position rather than
 * throwing.
 */
package com.galtevik.app.galtevik_customer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GalteVikDefine {
    static public final int ACTIVITY_REQUESTCODE_START              = 1;
    static public final int ACTIVITY_REQUESTCODE_ARRIVE             = 2;
    static public final int ACTIVITY_REQUESTCODE_APPLICATIONSETTING = 3;
    static public final int ACTIVITY_REQUESTCODE_LOCATIONSETTING    = 4;
    static public final int ACTIVITY_REQUESTCODE_CONTACTS           = 5;
    static public final int ACTIVITY_REQUESTCODE_RECENTPOIREMOVE    = 6;
    /**
     * HistoryActivity uses this code to reload its list after HistoryRemoveActivity returns.
     */
    static public final int ACTIVITY_REQUESTCODE_HISTORYREMOVE      = 7;
    static public final boolean GALTEVIK_BUSINESS   = false;

    static public final String CALLTYPE_CUSTOMER    = "1";
    static public final String CALLTYPE_BUSINESS    = "2";

    static public final int    MSG_6_ARG1_REDRAW    = 1;

    static public final int MSG_END_CALL            = 0;
    static public final int MSG_END_CALLSTATUS      = 1;
    static public final int MSG_END_CALLCANCEL      = 2;
    static public final int MSG_END_CALLPOS         = 3;
    static public final int MSG_END_KINDNESS        = 4;
    static public final int MSG_END_CONFIGINFO      = 5;
    static public final int MSG_END_DRAWMAPPATH     = 6;
    static public final int MSG_END_TAXIARRIVETIME  = 7;
    static public final int MSG_END_INTRO           = 8;
    static public final int MSG_END_SETPOI          = 11;
    static public final int MSG_END_DELFRIEND       = 12;
    static public final int MSG_RUN_LOCATIONSETTING         = 13;
    static public final int MSG_RUN_APPLICATIONSETTING      = 14;
    static public final int MSG_SEND_MSG                    = 15;

    static public final int MSG_CALL_CANCEL         = 21;
    static public final int MSG_CALL_FAILTAKEON     = 22;

    static public final int MSG_MOVE_TMAPSUB        = 31;
    static public final int MSG_CHECK_TMAPSUB       = 32;
    static public final int MSG_CHECK_ZOOMLEVEL     = 33;

    static public final int PERMISSION_REQUEST_CODE = 1;

    /**
     * These three codes drive CustomersupportActivity's Handler: show the update prompt, open the
     * store, or report that the app is current.
     */
    static public final int MSG_REQ_APPUPDATE       = 41;
    static public final int MSG_RUN_APPUPDATE       = 42;
    static public final int MSG_RES_LATESTVERSION   = 43;
    static public final boolean TEST_SERVER = false;

    static public final String TEST_CALLSERVER   = "http://203.0.113.10:9200";
    static public final String IP_CALLSERVER     = "http://gateway.taxiapp.example:9200";

    static public boolean isTestCallServer()
    {
        return TEST_SERVER;
    }

    static public String getCallServer()
    {
        // Because TEST_SERVER is false, this returns IP_CALLSERVER. Setting the flag true switches
        // this value and adds the server row to the support screen.
        return true == isTestCallServer() ? TEST_CALLSERVER : IP_CALLSERVER;
    }

    static public String addTime(String strTime, String strAddSecond)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // A null or empty time, or one that fails the yyyy-MM-dd HH:mm:ss pattern, returns an
        // empty string.
        if(strTime != null && strTime.length() > 0) try
        {
            Date date = dateFormat.parse(strTime);
            if(date != null)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // For a time ending 10:59:30 and "90", the sum is 11:01:00, returned as hour and
                // minute with the seconds dropped and no zero padding. A negative offset subtracts
                // time.
                int nAddSecond = getInt(strAddSecond);
                calendar.add( Calendar.SECOND, nAddSecond );
                int nHour = calendar.get(Calendar.HOUR_OF_DAY);
                int nMinute = calendar.get(Calendar.MINUTE);

                return nHour + "시 " + nMinute +"분";

            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    static public String addTime(String strAddSecond)
    {
        // The output has the same format as above but counts from the device's current time
        // instead of a parsed one.
        Calendar calendar = Calendar.getInstance();
        int nAddSecond = getInt(strAddSecond);
        calendar.add(Calendar.SECOND, nAddSecond);
        int nHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nMinute = calendar.get(Calendar.MINUTE);

        return nHour + "시 " + nMinute + "분";
    }

    static public double getDouble(String strDouble)
    {
        double dDouble = 0;
        if(strDouble != null && strDouble.length() > 0) try {
            dDouble= Double.parseDouble(strDouble);
        } catch (NumberFormatException e) {
        }
        return dDouble;
    }

    static public int getInt(String strInt)
    {
        int nInt = 0;
        if(strInt != null && strInt.length() > 0) try {
            nInt= Integer.parseInt(strInt);
        } catch (NumberFormatException e) {
        }
        return nInt;
    }

    static public String getChangeTimeFormat(String strTime)
    {
        String strModify = "";
        // At least 14 characters are required. "12345678901234" becomes "1234-56-78 90:12:34", and
        // any characters past the fourteenth stay attached to the end.
        if(strTime != null && strTime.length() > 13)
        {
            StringBuffer strBufferTime = new StringBuffer(strTime);

            // The insertions run right to left so that each index still points into the unmodified
            // prefix.
            strBufferTime.insert(12, ":");
            strBufferTime.insert(10, ":");
            strBufferTime.insert(8, " ");
            strBufferTime.insert(6, "-");
            strBufferTime.insert(4, "-");

            strModify = strBufferTime.toString();
        }
        return strModify;
    }

    static public String getChangeFare(String strFare)
    {
        String strModify = "";
        if(strFare != null && strFare.length() > 0)
        {
            StringBuffer strBufferFare = new StringBuffer(strFare);
            // insert from the right so earlier positions stay valid
            if(strFare.length() > 3) {
                // "1234567" gets a comma at 4, giving "1234,567", then one at 1, giving
                // "1,234,567". At most two separators are added.
                strBufferFare.insert(strFare.length() - 3, ",");
            }
            if(strFare.length() > 6)
            {
                strBufferFare.insert(strFare.length() - 6, ",");
            }

            strModify = strBufferFare.toString();
        }
        return strModify;
    }

    static public boolean isValidXY(double dPosX, double dPosY)
    {
        // Both bounds are strict. A string that fails to parse becomes 0, so it is always invalid.
        return (dPosX > 110 && dPosY > 25);
    }

    static public boolean isValidXY(String strPosX, String strPosY)
    {
        return isValidXY(GalteVikDefine.getDouble(strPosX), GalteVikDefine.getDouble(strPosY));
    }

    static public String getCurTime(String strformat)
    {
        Date date = new Date();
        // strformat must be a valid SimpleDateFormat pattern; an invalid one throws
        // IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(strformat);
        return dateFormat.format(date);
    }

    static public long getCurTime()
    {
        // Returns milliseconds since the Unix epoch.
        return Calendar.getInstance().getTimeInMillis();
    }
}
