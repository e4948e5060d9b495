package com.galtevik.app.galtevik_customer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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

import java.lang.reflect.Field;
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
}
