package com.galtevik.app.galtevik_customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.Activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callserver.CallServer;

/**
 * The app's start under Robolectric, its host: starts the call-server stand-in, answers the permission dialog
 * as a user granting all six, runs IntroActivity until it opens the next screen, opens that screen and prints
 * its name and the texts it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        CallServer server = CallServer.start();
        try {
            Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            String[] permissions = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            int[] granted = new int[permissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            intro.onRequestPermissionsResult(1, permissions, granted);

            // The permission dialog itself was the first screen started; wait for the one the intro opens.
            Intent next = null;
            for (int i = 0; i < 500 && (null == next || null == next.getComponent()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                next = shadowOf(intro).getNextStartedActivity();
            }
            if (null == next || null == next.getComponent()) {
                throw new AssertionError("IntroActivity opened no screen");
            }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("Screen: " + screen.getSimpleName());
            printTexts(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && View.VISIBLE == view.getVisibility()
                && 0 < ((TextView) view).getText().length()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup && View.VISIBLE == view.getVisibility()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
