/*
 * Covers the first screens: IntroActivity asks for permissions, and once they are granted starts
 * its animation, loads the server config and routes to the next screen, while StipulationActivity
 * lets the user reach MainActivity only after all four consents. Routing happens after
 * asynchronous replies, so nextScreen polls the started-intent queue instead of reading it once.
 * The last test stores accepted terms and a call, then varies the stored call state and checks
 * which screen the intro opens and which mode DataMgr ends in.
 */
package com.galtevik.app.galtevik_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.galtevik.app.galtevik_customer.Activity.IntroActivity;
import com.galtevik.app.galtevik_customer.Activity.RatingActivity;
import com.galtevik.app.galtevik_customer.Activity.StipulationActivity;
import com.galtevik.app.galtevik_customer.Activity.TaxiMoveActivity;
import com.galtevik.app.galtevik_customer.Activity.WebviewActivity;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** Jobs 1 and 2: the start and the terms consent; then IntroActivity's routing and the terms gating. */
public class StartTest extends AppTestBase {

    private static Intent nextScreen(Activity activity) {
        // A one-element array holds the result because the lambda cannot assign a local; each poll
        // pops the queue, and the first non-null start is kept.
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> null != (next[0] = shadowOf(activity).getNextStartedActivity()));
        return next[0];
    }

    @Test
    public void startAsksPermissionsThenLoadsConfigAndOpensTerms() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // List equality is ordered, so the intro must request exactly PERMISSIONS in that order.
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(intro).getLastRequestedPermission().requestedPermissions));
        AnimationDrawable anim = (AnimationDrawable) intro.findViewById(R.id.ivIntroAnim).getBackground();
        // The animation does not run while the permissions are still being asked for.
        assertFalse(anim.isRunning());

        grantAll();
        // Robolectric records the request as a started activity, and popping it here leaves the
        // routed screen first in the queue.
        shadowOf(intro).getNextStartedActivity(); // the permission dialog
        // A zeroed int array means every permission is PERMISSION_GRANTED, which is 0.
        intro.onRequestPermissionsResult(1, PERMISSIONS, new int[PERMISSIONS.length]);
        assertTrue(anim.isRunning());
        // Three notices in DataMgr mark the config reply as handled.
        waitFor("the ConfigInfo reply", () -> 3 == DataMgr.getInstance().getNotice().size());
        assertEquals("연말 안내", DataMgr.getInstance().getNotyTitle());
        assertEquals("연말 심야 시간에는 호출이 많아 배차가 늦어질 수 있습니다.", DataMgr.getInstance().getNotyMsg());
        assertTrue(DataMgr.getInstance().getNotice().stream().anyMatch(n -> "연말 심야 배차 안내".equals(n.getTitle())));

        Intent next = nextScreen(intro);
        assertEquals(StipulationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1.0", DataMgr.getInstance().getVersionName());
        assertEquals(1, DataMgr.getInstance().getVersionCode());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // After the grant the intro has registered for location updates.
        assertFalse(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void leavingTheSplashBeforeItRoutesOpensNothing() {
        grantAll();
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        // Pausing, stopping and destroying the intro, then idling the looper two seconds, must
        // start nothing, so leaving the splash drops its pending route.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void termsOpenInWebviewAndAgreeNeedsAllFour() {
        StipulationActivity terms = Robolectric.buildActivity(StipulationActivity.class, startApp()).setup().get();
        // Each consent row has three tappable views, the row, its text and its icon, and every one
        // opens that term's page.
        int[][] rows = {{R.id.llAgree1, R.id.tvAgree1, R.id.ivAgree1}, {R.id.llAgree2, R.id.tvAgree2, R.id.ivAgree2},
                {R.id.llAgree3, R.id.tvAgree3, R.id.ivAgree3}, {R.id.llAgree4, R.id.tvAgree4, R.id.ivAgree4}};
        String[] titles = {"이용약관 동의", "위치기반 서비스 이용 동의", "개인정보 취급 방침", "만 14세 이상 서비스 이용 동의"};
        for (int i = 0; i < rows.length; i++) {
            for (int id : rows[i]) {
                terms.findViewById(id).performClick();
                Intent web = shadowOf(terms).getNextStartedActivity();
                assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
                assertEquals(titles[i], web.getStringExtra("title"));
            }
        }

        // With three of the four consents ticked, agree starts nothing and saves nothing.
        for (int id : new int[]{R.id.cbAgree1, R.id.cbAgree2, R.id.cbAgree3}) {
            terms.findViewById(id).performClick();
        }
        terms.findViewById(R.id.btnAgree).performClick();
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(DataMgr.getInstance().isStipulation());

        // The fourth tick lets agree save the consent, start MainActivity and finish.
        terms.findViewById(R.id.cbAgree4).performClick();
        terms.findViewById(R.id.btnAgree).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DataMgr.getInstance().isStipulation());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void allAgreeTicksAllAndUntickingOneBlocksAgree() {
        StipulationActivity terms = Robolectric.buildActivity(StipulationActivity.class, startApp()).setup().get();
        CheckBox all = terms.findViewById(R.id.cbAllAgree);
        // The all box ticks every consent and activates agree.
        all.performClick();
        for (int id : new int[]{R.id.cbAgree1, R.id.cbAgree2, R.id.cbAgree3, R.id.cbAgree4}) {
            assertTrue(((CheckBox) terms.findViewById(id)).isChecked());
        }
        assertTrue(terms.findViewById(R.id.btnAgree).isActivated());

        // Unticking one consent also clears the all box, and agree then starts nothing.
        terms.findViewById(R.id.cbAgree3).performClick();
        assertFalse(all.isChecked());
        terms.findViewById(R.id.btnAgree).performClick();
        assertNull(shadowOf(terms).getNextStartedActivity());

        // Two taps on the all box leave the third consent ticked.
        all.performClick();
        all.performClick();
        assertTrue(((CheckBox) terms.findViewById(R.id.cbAgree3)).isChecked());
    }

    @Test
    public void introOpensTheScreenOfTheStoredCall() {
        grantAll();
        DataMgr dm = DataMgr.getInstance();
        dm.setApplicationContext(app);
        // Saved consent keeps the intro from routing to the terms screen, so only the stored call
        // decides the route.
        dm.saveStipulation();
        dm.saveCallId("stored", "서울역", "서울 용산구 동자동 43-205", "126.9707", "37.5547",
                "코엑스", "서울 강남구 삼성동 159", "127.0592", "37.5116", "");
        // The stand-in knows no call "stored", so its status reply fails and the state set here stands.
        Object[][] cases = {{"10", RatingActivity.class, DataMgr.MODE_MAIN},
                {"3", TaxiMoveActivity.class, DataMgr.MODE_TAXIMOVE}, {"5", TaxiMoveActivity.class, DataMgr.MODE_TAKEON},
                {"1", MainActivity.class, DataMgr.MODE_SEARCHTAXI}, {"4", MainActivity.class, DataMgr.MODE_SEARCHFAIL},
                {"7", MainActivity.class, DataMgr.MODE_SEARCHFAIL}, {null, MainActivity.class, DataMgr.MODE_MAIN}};
        // Each case sets the stored call state, builds a new intro, and checks the screen it
        // starts and the mode it leaves in DataMgr, for example state 3 gives TaxiMoveActivity
        // with MODE_TAXIMOVE.
        for (Object[] c : cases) {
            if (null == c[0]) {
                // The null case removes the stored call, and the intro falls back to the map in
                // MODE_MAIN.
                dm.clearCallInfo(false, "stored");
            } else {
                dm.setCallInfo("stored", (String) c[0]);
            }
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            // The state in the message tells which case failed.
            assertEquals("state " + c[0], ((Class<?>) c[1]).getName(), nextScreen(intro).getComponent().getClassName());
            assertEquals("state " + c[0], c[2], dm.getModeType());
        }
        // The start name saved with the call reaches TmapHelper during routing.
        assertEquals("서울역", TmapHelper.getInstance().getMainStartName());
    }
}
