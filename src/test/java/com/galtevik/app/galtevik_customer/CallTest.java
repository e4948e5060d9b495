/*
 * Runs the ride from call to rating under Robolectric: helpers open IntroActivity, MainActivity,
 * TaxiMoveActivity and RatingActivity, and the JSONHelper polls are called by hand, with the
 * timer's cycles pushed out of the way. Each job follows the order start, route, call, taxiMove;
 * later steps build on the DataMgr and TmapHelper singletons that these calls fill. Requests are
 * checked by reading back the app's "GalteVik" log lines of the form "name = {json}". The timer
 * itself is checked apart by back-dating private time fields through reflection.
 */
package com.galtevik.app.galtevik_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import com.cysanix.Tmap.TMapPoint;
import com.cysanix.Tmap.TMapView;
import com.galtevik.app.galtevik_customer.Activity.IntroActivity;
import com.galtevik.app.galtevik_customer.Activity.RatingActivity;
import com.galtevik.app.galtevik_customer.Activity.TaxiMoveActivity;
import com.galtevik.app.galtevik_customer.Adapter.HistoryContent;
import com.galtevik.app.galtevik_customer.JSON.JSONHelper;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Jobs 7 to 11: calling, cancelling, following the taxi, the ride and the rating; then the call states, the poll
 * timer, the history writes and the reply parsing they rest on. The polls are driven through JSONHelper's entry
 * points, the ones the timer calls; the places lie near the stand-in's taxis so a ride takes few polls.
 */
public class CallTest extends AppTestBase {
    /**
     * Every controller opened through open() is kept here so nextScreen can destroy the ones that
     * finished; JUnit makes a new test instance per test, so the list starts empty each time.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    // name, address, longitude, latitude (stubs/data/places.tsv)
    private static final String[] CITY_HALL = {"서울특별시청", "서울 중구 태평로1가 31", "126.9779", "37.5663"};
    /**
     * Deokseugung lies near City Hall; the tests expect one position poll to board and the next to
     * arrive on this short ride.
     */
    private static final String[] DEOKSUGUNG = {"덕수궁", "서울 중구 정동 5-1", "126.9751", "37.5658"};
    private static final String[] MYEONGDONG = {"명동성당", "서울 중구 명동2가 1-1", "126.9873", "37.5633"};
    private static final String[] SUNGNYEMUN = {"숭례문", "서울 중구 남대문로4가 29", "126.9754", "37.5600"};
    private static final String[] GYEONGBOKGUNG = {"경복궁", "서울 종로구 세종로 1-1", "126.9770", "37.5796"};
    private static final String[] SEJONG = {"세종문화회관", "서울 종로구 세종로 81-3", "126.9756", "37.5725"};
    /**
     * Olympic Park to Lotte World Tower is the pair the first job expects to fail with no taxi,
     * unlike the central places above.
     */
    private static final String[] OLYMPIC_PARK = {"올림픽공원", "서울 송파구 방이동 88", "127.1216", "37.5207"};
    private static final String[] LOTTE_TOWER = {"롯데월드타워", "서울 송파구 신천동 29", "127.1025", "37.5126"};

    // the notices' heading names the service; the test reads what follows it
    private static final String BOARDING = "승차알림]\n서울32사1234\n서울특별시청 부근";

    // ---- the jobs ----

    @Test
    public void callSendsPhoneNumberSearchesAndOpensTaxiMoveOrNoTaxiPanel() throws Exception {
        // No denied permissions, so start() never answers a permission dialog and the intro goes
        // straight on to MainActivity.
        MainActivity main = start();
        route(main, OLYMPIC_PARK, LOTTE_TOWER);
        call(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llSearchTaxi).getVisibility());
        assertTrue(((AnimationDrawable) main.findViewById(R.id.ivTaxiSearchAnim).getBackground()).isRunning());
        assertEquals("콜 취소", text(main, R.id.btnCall));
        // The telNo is expected in local form, 01012345678, from the +82-10-1234-5678 line number
        // that start() sets.
        JSONObject sent = sent("call");
        assertEquals("01012345678", sent.getJSONObject("header").getJSONObject("reqHeader").getString("telNo"));
        JSONObject body = sent.getJSONObject("body").getJSONObject("reqNewTaxiCall");
        assertEquals("올림픽공원", body.getString("startNm"));
        assertEquals("롯데월드타워", body.getString("endNm"));

        // no taxi within reach: the failure panel; recall calls again, home goes back to the map
        JSONHelper.reqCallStatus();
        // The mode changes when the status reply has been handled, so the test waits on it before
        // it looks at the panel.
        waitFor("the failure panel", () -> DataMgr.MODE_SEARCHFAIL == DataMgr.getInstance().getModeType());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llFailSearchTaxi).getVisibility());
        assertEquals(R.drawable.notaxi, shadowOf(main.findViewById(R.id.ivSearchFail).getBackground()).getCreatedFromResId());
        // The failed id is kept so the wait below can tell the recall's new id from the old one.
        String failedId = DataMgr.getInstance().getCallId();
        main.findViewById(R.id.btnRecall).performClick();
        assertEquals(DataMgr.MODE_SEARCHTAXI, DataMgr.getInstance().getModeType());
        // The mode is already SEARCHTAXI before the new call's reply, so only a new non-empty id
        // shows that the recall request came back.
        waitFor("the new call", () -> !"".equals(DataMgr.getInstance().getCallId()) && !failedId.equals(DataMgr.getInstance().getCallId()));
        JSONHelper.reqCallStatus();
        waitFor("the failure panel", () -> DataMgr.MODE_SEARCHFAIL == DataMgr.getInstance().getModeType());
        main.findViewById(R.id.btnHome).performClick();
        assertEquals(DataMgr.MODE_MAIN, DataMgr.getInstance().getModeType());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.llFailSearchTaxi).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llTmapView).getVisibility());
        // Going home also clears the call id, so a later call() waits for a fresh one.
        assertEquals("", DataMgr.getInstance().getCallId());

        // a taxi nearby: dispatched, the taxi screen opens
        route(main, GYEONGBOKGUNG, SEJONG);
        // This pair is expected to get a taxi on the first status poll, which taxiMove() sends.
        call(main);
        taxiMove(main);
        // Handing over to the taxi screen finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelFromTheAppSendsCauseAndFromTheServerShowsCancelPanel() throws Exception {
        MainActivity main = start();
        route(main, CITY_HALL, DEOKSUGUNG);
        call(main);
        // While a call is searching, btnCall reads "콜 취소" and asks for confirmation before it
        // cancels.
        main.findViewById(R.id.btnCall).performClick();
        answerDialog("콜을 취소하시겠습니까?");
        assertEquals(DataMgr.MODE_MAIN, DataMgr.getInstance().getModeType());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.llSearchTaxi).getVisibility());
        // Cause "21" is expected for a cancel from the app, both here and from the taxi screen
        // below.
        assertEquals("21", cancelCause());

        route(main, CITY_HALL, DEOKSUGUNG);
        call(main);
        // The cancel goes straight to the server, so the app learns of it only from the next
        // status poll. That poll shows the callcancel picture in place of notaxi.
        serverCancel(DataMgr.getInstance().getCallId());
        JSONHelper.reqCallStatus();
        waitFor("the failure panel", () -> DataMgr.MODE_SEARCHFAIL == DataMgr.getInstance().getModeType());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llFailSearchTaxi).getVisibility());
        assertEquals(R.drawable.callcancel, shadowOf(main.findViewById(R.id.ivSearchFail).getBackground()).getCreatedFromResId());
        main.findViewById(R.id.btnHome).performClick();

        route(main, CITY_HALL, DEOKSUGUNG);
        call(main);
        TaxiMoveActivity taxi = taxiMove(main);
        taxi.findViewById(R.id.btnCallcancel).performClick();
        answerDialog("콜을 취소하시겠습니까?");
        // The taxi screen goes back to a new MainActivity; the old main was destroyed by
        // nextScreen once it finished.
        main = open(MainActivity.class, nextScreen(taxi));
        assertEquals(DataMgr.MODE_MAIN, DataMgr.getInstance().getModeType());
        assertEquals("21", cancelCause());

        route(main, CITY_HALL, DEOKSUGUNG);
        call(main);
        taxi = taxiMove(main);
        // One position poll is enough to board on this short ride.
        JSONHelper.reqCallPos();
        waitFor("the boarding", () -> DataMgr.MODE_TAKEON == DataMgr.getInstance().getModeType());
        taxi.findViewById(R.id.btnFailtakeon).performClick();
        answerDialog("택시에 아직 못타셨다면 신고해주세요");
        assertEquals(MainActivity.class.getName(), nextScreen(taxi).getComponent().getClassName());
        // A failed-boarding report sends cause "30", not the "21" of a plain cancel.
        assertEquals("30", cancelCause());
    }

    @Test
    public void taxiMoveShowsCarMarkerRouteAndNoticeOnceAndPhonesDriver() throws Exception {
        MainActivity main = start();
        route(main, GYEONGBOKGUNG, SEJONG);
        call(main);
        TaxiMoveActivity taxi = taxiMove(main);
        assertEquals(DataMgr.MODE_TAXIMOVE, DataMgr.getInstance().getModeType());
        assertEquals(View.VISIBLE, taxi.findViewById(R.id.llTaxiMove).getVisibility());
        assertEquals("서울31아5678", text(taxi, R.id.tvTaxiMoveCarNo));
        assertEquals("K5", text(taxi, R.id.tvTaxiMoveCarModel));
        assertEquals("이정희", text(taxi, R.id.tvTaxiMoveDrvNm));

        TMapView map = mapOf(taxi, R.id.llTmapViewTaxiMove);
        // The car marker comes in a right and a left version, and only one is shown. shown() reads
        // a marker's private visible field and counts the value 2 as shown.
        assertTrue(shown(map, "택시Right"));
        assertFalse(shown(map, "택시Left"));
        // Expected first taxi position, east of the route; the path runs from the start (first
        // point) to the destination (last point).
        assertPoint(126.9812, 37.5690, TmapHelper.getInstance().getTaxiPoint());
        List<?> route = (List<?>) field(field(map, "mPath"), "points");
        assertPoint(126.9770, 37.5796, (TMapPoint) route.get(0));
        assertPoint(126.9756, 37.5725, (TMapPoint) route.get(route.size() - 1));

        // each position poll moves the marker, here westwards; the notice comes once, under 80 s away
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = null;
        // Four polls: no notice after the first, a notice after the second, and the same object
        // after the third and fourth, so it was posted only once.
        for (int poll = 1; poll <= 4; poll++) {
            movePoll();
            // Waits until the map's taxi point has taken the longitude the poll stored in DataMgr.
            waitFor("the marker", () -> DataMgr.getInstance().getPosX() == TmapHelper.getInstance().getTaxiPoint().getLongitude());
            assertFalse(shown(map, "택시Right"));
            assertTrue(shown(map, "택시Left"));
            if (1 == poll) {
                assertEquals(0, shadowOf(nm).getAllNotifications().size());
            } else if (2 == poll) {
                waitFor("the arrival notice", () -> null != shadowOf(nm).getNotification(1));
                notice = shadowOf(nm).getNotification(1);
            } else {
                // assertSame holds only while no new notification has replaced id 1.
                assertSame(notice, shadowOf(nm).getNotification(1));
            }
        }
        assertEquals("택시 도착 1분전입니다.", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The driver's phone from the dispatch reply is dialled directly with ACTION_CALL.
        taxi.findViewById(R.id.btnSendcall).performClick();
        Intent dial = shadowOf(taxi).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:01034567890", dial.getDataString());
    }

    @Test
    public void boardingTextsFriendsAndRideMapFollowsTaxi() throws Exception {
        MainActivity main = start();
        // Two friends and an empty third slot; loadFriend reloads them into DataMgr so the
        // boarding notice can reach them.
        DataMgr.getInstance().updateFriend("엄마", "01011112222", "아빠", "01033334444", "", "", true);
        DataMgr.getInstance().loadFriend();
        route(main, CITY_HALL, MYEONGDONG);
        call(main);
        TaxiMoveActivity taxi = taxiMove(main);
        JSONHelper.reqCallPos();
        // Waits for both the toast and the fare text before asserting on either.
        waitFor("the boarding notice", () -> null != ShadowToast.getLatestToast() && 0 < text(taxi, R.id.tvTakeonTaxiFare).length());
        assertEquals(DataMgr.MODE_TAKEON, DataMgr.getInstance().getModeType());
        assertEquals(View.VISIBLE, taxi.findViewById(R.id.flTakeon).getVisibility());
        assertEquals("서울32사1234", text(taxi, R.id.tvTakeonCarNo));
        assertEquals("쏘나타", text(taxi, R.id.tvTakeonCarModel));
        assertEquals("김민수", text(taxi, R.id.tvTakeonDrvNm));
        assertEquals("4,800원", text(taxi, R.id.tvTakeonTaxiFare));
        // The expected arrival time is worked out the same way, from DataMgr's total time.
        assertEquals(GalteVikDefine.addTime(DataMgr.getInstance().getTotalTime()), text(taxi, R.id.tvTakeonArrivalTime));
        SmsManager sms = SmsManager.getDefault();
        // The toast names both friends; the last text went to the second, so one text is sent per
        // friend in order.
        assertEquals("01033334444", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        // The text ends with the car number and the start place followed by "부근".
        assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().endsWith(BOARDING));
        assertEquals("01011112222, 01033334444 승하차 알림 문자가 전송되었습니다.", ShadowToast.getTextOfLatestToast());

        taxi.findViewById(R.id.btnSendMsg).performClick();
        Intent composer = shadowOf(taxi).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", composer.getType());
        // The composer is opened with the same body as the text already sent, so the user can
        // forward it.
        assertEquals(shadowOf(sms).getLastSentTextMessageParams().getText(), composer.getStringExtra("sms_body"));

        // the ride map follows the taxi; a drag stops it, and ten seconds on the timer resumes it
        taxi.findViewById(R.id.btnChangeActTmap).performClick();
        // The follow box shows checked on entering the ride map.
        assertEquals(DataMgr.MODE_TAKEONTMAP, DataMgr.getInstance().getModeType());
        CheckBox follow = taxi.findViewById(R.id.cbTakeonCurPos);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertTrue(follow.isChecked());
        TMapView map = mapOf(taxi, R.id.llTmapViewTaxiMove);
        movePoll();
        // While following, each poll moves the map centre onto the taxi.
        assertPoint(DataMgr.getInstance().getPosX(), DataMgr.getInstance().getPosY(), map.getCenterPoint());

        // Any drag unchecks following; idling runs what the touch posted.
        drag(map, 60, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(follow.isChecked());
        movePoll();
        // While following is off, a poll no longer moves the centre.
        assertFalse(DataMgr.getInstance().getPosX() == map.getCenterPoint().getLongitude());
        // Back-dates the last touch by 10 500 ms, just past ten seconds, so following resumes
        // without a real wait.
        DataMgr.getInstance().setTouchMapViewSubTime(GalteVikDefine.getCurTime() - 10500);
        waitFor("following again", follow::isChecked);
        assertPoint(DataMgr.getInstance().getPosX(), DataMgr.getInstance().getPosY(), map.getCenterPoint());

        taxi.findViewById(R.id.btnChangeActTakeon).performClick();
        assertEquals(DataMgr.MODE_TAKEON, DataMgr.getInstance().getModeType());
        assertEquals(View.VISIBLE, taxi.findViewById(R.id.flTakeon).getVisibility());

        // the route from the taxi is redrawn once a minute has passed
        Object route = field(map, "mPath");
        // After 1.2 s the path object must still be the same one, as less than a minute has
        // passed.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(route, field(map, "mPath"));
        // Back-dating the last redraw by 61 s makes the next check redraw, with a new path object.
        setField(DataMgr.getInstance(), "m_lastRedrawPathTime", GalteVikDefine.getCurTime() - 61000);
        waitFor("the redrawn route", () -> route != field(map, "mPath"));
        // The redrawn path starts at the taxi's current position.
        assertPoint(DataMgr.getInstance().getPosX(), DataMgr.getInstance().getPosY(),
                (TMapPoint) ((List<?>) field(field(map, "mPath"), "points")).get(0));
    }

    @Test
    public void arrivalTextsDropOffAndRatingSendsKindness() throws Exception {
        MainActivity main = start();
        // Only one friend, so the drop-off text has one addressee to check.
        DataMgr.getInstance().updateFriend("엄마", "01011112222", "", "", "", "", true);
        DataMgr.getInstance().loadFriend();
        route(main, CITY_HALL, DEOKSUGUNG);
        call(main);
        TaxiMoveActivity taxi = taxiMove(main);
        SmsManager sms = SmsManager.getDefault();
        JSONHelper.reqCallPos();
        // The first position poll boards, shown by the boarding text; the second arrives and opens
        // the rating screen.
        waitFor("the boarding notice", () -> null != shadowOf(sms).getLastSentTextMessageParams());
        JSONHelper.reqCallPos();
        Intent next = nextScreen(taxi);
        assertEquals(RatingActivity.class.getName(), next.getComponent().getClassName());
        waitFor("the drop-off notice", () -> shadowOf(sms).getLastSentTextMessageParams().getText().contains("하차"));
        // The drop-off text ends with the destination place.
        assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().endsWith("하차알림]\n서울32사1234\n덕수궁 부근"));
        assertEquals("01011112222", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());

        RatingActivity rating = open(RatingActivity.class, next);
        assertEquals("김민수 기사님은 어떠셨나요?", text(rating, R.id.tvRatingDriver));
        // The id is kept now because the rating reply clears it.
        String callId = DataMgr.getInstance().getCallId();
        rating.findViewById(R.id.btnKindnessBad).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(rating).getComponent().getClassName());
        assertEquals(DataMgr.MODE_MAIN, DataMgr.getInstance().getModeType());
        waitFor("the rating reply", () -> "".equals(DataMgr.getInstance().getCallId()));
        JSONObject kindness = sent("kindness").getJSONObject("body").getJSONObject("reqKindnessDriver");
        assertEquals(callId, kindness.getString("callId"));
        // The bad button sends level "3", the good button "1".
        assertEquals("3", kindness.getString("level"));

        // A second rating screen from the same intent tries the other button.
        rating = open(RatingActivity.class, next);
        rating.findViewById(R.id.btnKindnessGood).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(rating).getComponent().getClassName());
        // The opt getters throw no checked JSONException, which a BooleanSupplier lambda could not
        // throw.
        waitFor("the good rating", () -> "1".equals(sent("kindness").optJSONObject("body").optJSONObject("reqKindnessDriver").optString("level")));
    }

    // ---- the rules they rest on ----

    @Test
    public void withoutPhonePermissionsCallAndDriverCallShowSettingsDialog() throws Exception {
        // Both phone permissions are denied, so start() answers the intro's dialog with those two
        // denied.
        MainActivity main = start(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        route(main, CITY_HALL, DEOKSUGUNG);
        main.findViewById(R.id.btnCall).performClick();
        // Without them, btnCall shows the settings dialog and sends no call; its left button opens
        // the app details settings.
        answerDialog("전화 서비스 사용권한을 켜주세요");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(DataMgr.MODE_DRAWPATH, DataMgr.getInstance().getModeType());
        assertEquals("", DataMgr.getInstance().getCallId());

        // granted in the settings, the call goes out; the driver's phone still needs its own permission
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE alone lets the call go out; CALL_PHONE is still denied for the driver's
        // phone.
        call(main);
        TaxiMoveActivity taxi = taxiMove(main);
        taxi.findViewById(R.id.btnSendcall).performClick();
        answerDialog("전화 서비스 사용권한을 켜주세요");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(taxi).getNextStartedActivity().getAction());
    }

    @Test
    public void callStatesDecidePollingEndHistoryAndCancelFlag() {
        grantAll();
        DataMgr dm = DataMgr.getInstance();
        dm.setApplicationContext(app);
        // Expected membership per call state: states that end the call, states the timer polls,
        // and states that write history.
        List<String> end = Arrays.asList("4", "6", "7", "10");
        List<String> polled = Arrays.asList("1", "2", "3", "5");
        List<String> history = Arrays.asList("3", "5", "10");
        for (String state : new String[] {"1", "2", "3", "4", "5", "6", "7", "10"}) {
            dm.setCallInfo("8", state);
            // The state is the message, so a failure names it.
            assertEquals(state, end.contains(state), dm.isCallend());
            assertEquals(state, polled.contains(state), dm.checkTimer());
            assertEquals(state, history.contains(state), dm.isDBInsert());
        }
        // With an empty call id the timer does not poll, even in a polled state.
        dm.setCallInfo("", "1");
        assertFalse(dm.checkTimer());

        // a reply for another call is dropped; 6 and 7 raise the cancel flag, 4 lowers it
        dm.setCallInfo("8", "1");
        // The reply carries id "9" while the call is "8": it is dropped, the state stays 1 and no
        // car is taken.
        dm.setCallInfo("9", "3", "K5", "서울31아5678", "이정희", "01034567890", 126.98, 37.56, "", "");
        assertTrue(dm.isCallreservation());
        assertEquals("", dm.getCarNo());
        // The ten-value form takes full dispatch data; the seven-value form below carries fewer
        // fields.
        dm.setCallInfo("8", "6", "K5", "서울31아5678", "이정희", "01034567890", 126.98, 37.56, "", "");
        assertTrue(dm.isTaximoveCallcancel());
        dm.setCallInfo("8", "4", "서울31아5678", 126.98, 37.56, "", "");
        assertFalse(dm.isTaximoveCallcancel());
        dm.setCallInfo("8", "7", "서울31아5678", 126.98, 37.56, "", "");
        assertTrue(dm.isTaximoveCallcancel());
    }

    @Test
    public void pollTimerAsksStatusOrPositionPerStateOnItsCycles() throws Exception {
        grantAll();
        DataMgr dm = DataMgr.getInstance();
        dm.setApplicationContext(app);
        // Cycle 2 before boarding and 0 after, so the cases below fix the due times.
        dm.setCycleTakeonBefore(2);
        dm.setCycleTakeonAfter(0);
        // Starts the poll timer whose ticks send the requests counted in assertPoll.
        dm.initTimer();

        dm.setCallInfo("77", "1");
        // A request sent just now: nothing is due yet.
        assertPoll(0, null);
        // State 1 asks for status 2.5 s after the last request.
        assertPoll(2500, "callstatus");
        dm.setCallInfo("77", "3");
        // State 3 asks for the position instead.
        assertPoll(2500, "callpos");
        dm.setCallInfo("77", "5");
        // After boarding, 2 s is still too soon and 5.5 s is due.
        assertPoll(2000, null);
        assertPoll(5500, "callpos");
        dm.setCallInfo("77", "10");
        // State 10 is not polled, even a minute on.
        assertPoll(60000, null);
    }

    @Test
    public void historyRowIsWrittenAtDispatchBoardingAndArrival() {
        grantAll();
        DataMgr dm = DataMgr.getInstance();
        dm.setApplicationContext(app);
        // The call is sent without the UI; the history stays empty until dispatch.
        JSONHelper.reqCall(CITY_HALL[0], CITY_HALL[1], CITY_HALL[2], CITY_HALL[3],
                DEOKSUGUNG[0], DEOKSUGUNG[1], DEOKSUGUNG[2], DEOKSUGUNG[3]);
        waitFor("the call", dm::isCallreservation);
        dm.loadHistory();
        assertTrue(dm.getHistory(false).isEmpty());

        JSONHelper.reqCallStatus();
        waitFor("the dispatch", dm::isCallsuccess);
        HistoryContent row = history();
        assertEquals(dm.getCallId(), row.getCallId());
        assertEquals("서울특별시청", row.getStart());
        assertEquals("덕수궁", row.getArrive());
        assertEquals("서울32사1234", row.getCarNo());
        assertEquals("김민수", row.getDrvNm());
        // The start time stays empty until boarding.
        assertEquals("", row.getStartDateTime());

        JSONHelper.reqCallPos();
        waitFor("the boarding", dm::isTakeon);
        row = history();
        // At boarding the row gets DataMgr's boarding time, formatted.
        assertEquals(GalteVikDefine.getChangeTimeFormat(dm.getTakeonTime()), row.getStartDateTime());
        assertTrue(0 < row.getStartDateTime().length());
        assertEquals("", row.getArriveDateTime());

        JSONHelper.reqCallPos();
        waitFor("the arrival", dm::isCallcomplete);
        row = history();
        // At arrival the row gets the drop-off time.
        assertEquals(GalteVikDefine.getChangeTimeFormat(dm.getTakeoffTime()), row.getArriveDateTime());
        assertTrue(0 < row.getArriveDateTime().length());
    }

    @Test
    public void repliesNeedSuccessAndTraceGivesTaxiDirection() throws Exception {
        grantAll();
        DataMgr dm = DataMgr.getInstance();
        dm.setApplicationContext(app);
        List<Message> replies = new ArrayList<>();
        // Each message is copied with Message.obtain because the looper recycles the original
        // after handleMessage returns.
        dm.setMainHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });

        // a call id the server does not know: resultMsg is not "성공", nothing is taken
        dm.setCallInfo("404", "1");
        // what 1 answers a status poll; arg1 0 means the reply was not taken.
        JSONHelper.reqCallStatus();
        assertEquals(0, reply(replies, 1));
        assertTrue(dm.isCallreservation());

        JSONHelper.reqCall(MYEONGDONG[0], MYEONGDONG[1], MYEONGDONG[2], MYEONGDONG[3],
                SUNGNYEMUN[0], SUNGNYEMUN[1], SUNGNYEMUN[2], SUNGNYEMUN[3]);
        // what 0 answers the call request and what 3 the position poll; arg1 1 means the reply was
        // taken.
        assertEquals(1, reply(replies, 0));
        JSONHelper.reqCallPos();
        assertEquals(1, reply(replies, 3));
        // Before dispatch, no direction is known yet.
        assertFalse(dm.isValidRight());
        assertFalse(dm.isTaxiRight());

        // eastwards to the start, then westwards to the destination
        JSONHelper.reqCallStatus();
        assertEquals(1, reply(replies, 1));
        JSONHelper.reqCallPos();
        assertEquals(1, reply(replies, 3));
        // Once dispatched, the taxi heads east towards the start.
        assertTrue(dm.isValidRight());
        assertTrue(dm.isTaxiRight());
        // Polls until boarding, dropping each reply so the queue stays in step.
        while (!dm.isTakeon()) {
            JSONHelper.reqCallPos();
            reply(replies, 3);
        }
        JSONHelper.reqCallPos();
        assertEquals(1, reply(replies, 3));
        // After boarding the direction turns west towards the destination.
        assertTrue(dm.isValidRight());
        assertFalse(dm.isTaxiRight());
    }

    // ---- helpers ----

    /** Starts the app from IntroActivity as a user who accepted the terms earlier, answering the permission dialog. */
    private MainActivity start(String... denied) {
        // The stipulation flag in the "call" preferences makes this a returning user, so the terms
        // screen is skipped.
        app.getSharedPreferences("call", Context.MODE_PRIVATE).edit().putBoolean("stipulation", true).commit();
        // The line number becomes the telNo the call request sends.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+82-10-1234-5678");
        grantAll();
        // Denying after granting everything leaves only the given permissions missing.
        shadowOf(app).denyPermissions(denied);
        IntroActivity intro = open(IntroActivity.class, new Intent(app, IntroActivity.class));
        // The intro asks for permissions only when one is missing, so the dialog is answered only
        // then.
        if (0 < denied.length) {
            shadowOf(intro).getNextStartedActivity(); // the system's permission dialog, answered here
            int[] results = new int[PERMISSIONS.length];
            for (int i = 0; i < PERMISSIONS.length; i++) {
                // The results follow PERMISSIONS order, denied where listed.
                results[i] = Arrays.asList(denied).contains(PERMISSIONS[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            }
            intro.onRequestPermissionsResult(1, PERMISSIONS, results);
        }
        // A non-empty notice title means the ConfigInfo reply has been handled.
        waitFor("the ConfigInfo reply", () -> 0 < DataMgr.getInstance().getNotyTitle().length());
        // the test drives the polls itself
        DataMgr.getInstance().setCycleTakeonBefore(100000);
        DataMgr.getInstance().setCycleTakeonAfter(100000);
        // Moves the looper on one second before looking for the screen the intro opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = nextScreen(intro);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return open(MainActivity.class, next);
    }

    /** The start and destination chosen on the map: the route is drawn and btnCall is active (mode 3). */
    private static void route(MainActivity main, String[] start, String[] arrive) {
        // The start and destination are placed in TmapHelper first, so the chooser's result needs
        // no data: RESULT_OK with a null intent.
        TmapHelper.getInstance().setMainLoadCall(start[0], start[1], start[2], start[3], arrive[0], arrive[1], arrive[2], arrive[3]);
        main.findViewById(R.id.btnArrive).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(DataMgr.MODE_DRAWPATH, DataMgr.getInstance().getModeType());
        TMapView map = mapOf(main, R.id.llTmapView);
        // Both the drawn path and the fare estimate must be in before a call.
        waitFor("the route", () -> null != field(map, "mPath") && text(main, R.id.tvTaxiFare).endsWith("원 예상"));
    }

    private void call(MainActivity main) {
        main.findViewById(R.id.btnCall).performClick();
        // The mode changes at the click; the call id only arrives with the reply.
        assertEquals(DataMgr.MODE_SEARCHTAXI, DataMgr.getInstance().getModeType());
        waitFor("the call id", () -> 0 < DataMgr.getInstance().getCallId().length());
    }

    /** The status poll dispatches a taxi and the map hands over to the taxi screen. */
    private TaxiMoveActivity taxiMove(MainActivity main) {
        // A single status poll is expected to dispatch a taxi on the chosen routes.
        JSONHelper.reqCallStatus();
        Intent next = nextScreen(main);
        assertEquals(TaxiMoveActivity.class.getName(), next.getComponent().getClassName());
        return open(TaxiMoveActivity.class, next);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the screen through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The screen an activity opened; the screens that finished meanwhile are destroyed, as the system does. */
    private Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> null != (next[0] = shadowOf(activity).getNextStartedActivity()));
        for (ActivityController<?> controller : screens) {
            // Only screens that are finishing and not yet destroyed are destroyed, so none is
            // destroyed twice.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        return next[0];
    }

    /** A position poll that moves the taxi. */
    private static void movePoll() {
        double x = DataMgr.getInstance().getPosX();
        JSONHelper.reqCallPos();
        // Relies on the server moving the taxi on every poll; if the longitude stays the same, the
        // wait times out.
        waitFor("the moved taxi", () -> x != DataMgr.getInstance().getPosX());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cause of the cancel once its reply has cleared the call. */
    private static String cancelCause() throws Exception {
        // The cancel reply clears the call id, so the logged request read below belongs to this
        // cancel.
        waitFor("the cancel reply", () -> "".equals(DataMgr.getInstance().getCallId()));
        return sent("callcancel").getJSONObject("body").getJSONObject("reqCancelTaxiCall").getString("causeCd");
    }

    /** The last request of that name the app logged as it sent it. */
    private static JSONObject sent(String name) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GalteVik");
        // Searches from the newest entry, so a repeated request gives its latest body.
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith(name + " = ")) {
                try {
                    // Skips the name and the three characters of " = " to reach the JSON.
                    return new JSONObject(logs.get(i).msg.substring(name.length() + 3));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no " + name + " request");
    }

    /** The dispatcher cancels the call on its side. */
    private static void serverCancel(String callId) throws Exception {
        // The server listens on the port given as the JVM's proxy port; NO_PROXY reaches it
        // directly on 127.0.0.1.
        URL url = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/callappgw/CancelTaxiCall");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        connection.setDoOutput(true);
        try (OutputStream os = connection.getOutputStream()) {
            // The id is put into the JSON as it is.
            os.write(("{\"body\":{\"reqCancelTaxiCall\":{\"callId\":\"" + callId + "\"}}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** With the last request back-dated by that many ms, the request the timer's next ticks send, or none. */
    private static void assertPoll(long ago, String expected) throws Exception {
        // Counts before the change, so any rise below comes from the timer.
        int status = count("callstatus");
        int pos = count("callpos");
        setField(DataMgr.getInstance(), "m_lastJSONTime", GalteVikDefine.getCurTime() - ago);
        // Waits 1.3 s when nothing is expected and 2.5 s when a request is, and stops early at the
        // first new request.
        long until = System.currentTimeMillis() + (null == expected ? 1300 : 2500);
        while (System.currentTimeMillis() < until && status == count("callstatus") && pos == count("callpos")) {
            Thread.sleep(20);
        }
        // The counter that grew names the request; for example, callstatus going from 3 to 4 gives
        // "callstatus".
        String asked = status < count("callstatus") ? "callstatus" : pos < count("callpos") ? "callpos" : null;
        assertEquals("after " + ago + " ms", expected, asked);
    }

    private static int count(String name) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GalteVik")) {
            if (item.msg.startsWith(name + " = ")) {
                n++;
            }
        }
        return n;
    }

    private static int reply(List<Message> replies, int what) {
        // Takes the oldest reply first, so the replies are checked in the order they came.
        waitFor("reply " + what, () -> !replies.isEmpty());
        Message msg = replies.remove(0);
        assertEquals(what, msg.what);
        return msg.arg1;
    }

    private static HistoryContent history() {
        DataMgr.getInstance().loadHistory();
        assertEquals(1, DataMgr.getInstance().getHistory(false).size());
        return DataMgr.getInstance().getHistory(false).get(0);
    }

    private static boolean shown(TMapView map, String marker) {
        // Reads the marker from the private mMarkers map by its name.
        return 2 == (int) field(((Map<?, ?>) field(map, "mMarkers")).get(marker), "visible");
    }

    private static void assertPoint(double lon, double lat, TMapPoint point) {
        // A tolerance of 1e-6 degrees allows for double rounding.
        assertEquals(lon, point.getLongitude(), 1e-6);
        assertEquals(lat, point.getLatitude(), 1e-6);
    }

    private static Object field(Object obj, String name) {
        try {
            // Looks only in the object's own class, not its superclasses.
            Field f = obj.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(obj);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setField(Object obj, String name, Object value) throws Exception {
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(obj, value);
    }
}
