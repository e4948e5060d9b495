package com.galtevik.app.galtevik_customer;

import android.util.Log;

/**
 * The app's logger: plain messages and the SQL it runs, over android.util.Log.
 */
public class GalteVikLog {
    static private final String TAG = "GalteVik";

    static public void d(String strMsg) {
        Log.d(TAG, strMsg);
    }

    static public void query(String strQuery) {
        Log.d(TAG, "query: " + strQuery);
    }
}
