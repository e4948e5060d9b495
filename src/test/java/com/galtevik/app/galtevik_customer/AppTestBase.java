package com.galtevik.app.galtevik_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.Tmap.TMapView;

import com.galtevik.app.galtevik_customer.Activity.IntroActivity;
import com.galtevik.app.galtevik_customer.DB.DBHelper;
import com.galtevik.app.galtevik_customer.GPS.GPSHelper;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import callserver.CallServer;

/**
 * Shared set-up for the app's tests: fresh singletons (the sandbox keeps statics between tests), the
 * call-server stand-in on a free port behind the JVM proxy, and waits that pump the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS};

    protected Application app;
    protected CallServer server;

    @Before
    public void setUpApp() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        server = CallServer.start();
    }

    @After
    public void tearDownApp() throws Exception {
        resetSingletons();
        server.stop();
    }

    private static void resetSingletons() throws Exception {
        Field timerField = DataMgr.class.getDeclaredField("m_Timer");
        timerField.setAccessible(true);
        Timer timer = (Timer) timerField.get(DataMgr.getInstance());
        if (null != timer) {
            timer.cancel();
        }
        setStatic(DataMgr.class, "dataMgr");
        setStatic(DBHelper.class, "dbHelper");
        setStatic(DBHelper.class, "dbOpenHelper");
        setStatic(GPSHelper.class, "gpsHelper");
        setStatic(TmapHelper.class, "tmapHelper");
    }

    private static void setStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected void grantAll() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Sleeps and moves the main looper on by as much until the condition holds; fails after about ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts the app as a user does, with all permissions held, and returns the screen IntroActivity opens. */
    protected Intent startApp() {
        grantAll();
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the screen after the intro", () -> null != (next[0] = shadowOf(intro).getNextStartedActivity()));
        return next[0];
    }

    /**
     * Starts the app as a returning user (terms accepted, last position at Seoul Station) who answers the
     * permission request granting only the given permissions, and opens the MainActivity it routes to.
     */
    protected MainActivity openMain(String... granted) {
        DataMgr.getInstance().setApplicationContext(app);
        DataMgr.getInstance().saveStipulation();
        DataMgr.getInstance().saveLastGps("126.9707", "37.5547");
        shadowOf(app).grantPermissions(granted);
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        if (granted.length < PERMISSIONS.length) {
            shadowOf(intro).getNextStartedActivity(); // the permission dialog
            int[] results = new int[PERMISSIONS.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = Arrays.asList(granted).contains(PERMISSIONS[i])
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            intro.onRequestPermissionsResult(1, PERMISSIONS, results);
        }
        Intent[] next = new Intent[1];
        waitFor("the main screen", () -> null != (next[0] = shadowOf(intro).getNextStartedActivity()));
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks the text of the dialog shown last and presses its left button. */
    protected static void answerDialog(String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(content, ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.findViewById(R.id.btnLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map view TmapHelper put into the given layout. */
    protected static TMapView mapOf(Activity activity, int layoutId) {
        return (TMapView) ((ViewGroup) activity.findViewById(layoutId)).getChildAt(0);
    }

    /** A finger dragged across the view by dx, dy pixels. */
    protected static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix at the given place, delivered as the location service does. */
    protected void fix(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
