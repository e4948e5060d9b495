/*
 * Robolectric tests that drive the main map screen the way a user does, then call TmapHelper
 * directly to check zoom fitting, stale replies and the same-place rule. Each test opens
 * MainActivity through AppTestBase and uses waitFor on the asynchronous name, fare and route work.
 * It then checks the map's centre and zoom, view texts, dialogs, toasts and the intents the screen
 * starts. State travels through the TmapHelper and DataMgr singletons, which the tests both read
 * and set. Native graphics mode lets the route test read drawn pixels.
 */
package com.galtevik.app.galtevik_customer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cysanix.Tmap.TMapPOIItem;
import com.cysanix.Tmap.TMapPoint;
import com.cysanix.Tmap.TMapPolyLine;
import com.cysanix.Tmap.DraggingAnimateThread;
import com.cysanix.Tmap.TMapView;
import com.galtevik.app.galtevik_customer.Activity.RatingActivity;
import com.galtevik.app.galtevik_customer.Activity.SearchPoiActivity;
import com.galtevik.app.galtevik_customer.Activity.TaxiMoveActivity;
import com.galtevik.app.galtevik_customer.JSON.JSONHelper;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import callserver.CallServer;

/** Jobs 3, 5, 17, 18 and 19 on the main map; then TmapHelper's zoom fitting, stale replies and same-place check. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMapTest extends AppTestBase {

    /**
     * True only when the point lies strictly inside the visible box. The left-top corner has the
     * higher latitude and the lower longitude, so a point exactly on an edge counts as not shown.
     */
    private static boolean shows(TMapView map, double lat, double lon) {
        TMapPoint lt = map.getLeftTopPoint();
        TMapPoint rb = map.getRightBottomPoint();
        return lt.getLongitude() < lon && lon < rb.getLongitude() && rb.getLatitude() < lat && lat < lt.getLatitude();
    }

    /**
     * Runs everything posted to the main looper first, so a startActivity made from a dialog click
     * is recorded. It then takes the next recorded intent; with none, Robolectric gives null and
     * the caller's getAction fails the test.
     */
    private static Intent started(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks the destination as a user does: btnArrive, a search, btnSetPoi, back on the map. */
    private static void pickArrive(MainActivity main, String keyword) {
        main.findViewById(R.id.btnArrive).performClick();
        // The same intent builds the search screen and is handed back to receiveResult at the end,
        // so the main screen sees the answer to its own request.
        Intent search = shadowOf(main).getNextStartedActivity();
        SearchPoiActivity poi = Robolectric.buildActivity(SearchPoiActivity.class, search).setup().get();
        EditText et = poi.findViewById(R.id.etSearch);
        et.setText(keyword);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search runs asynchronously; the keyword must come back as the name of the shown
        // result before btnSetPoi can take it.
        waitFor("the search result", () -> keyword.equals(text(poi, R.id.tvFindName)));
        poi.findViewById(R.id.btnSetPoi).performClick();
        // No data is sent back. The chosen place reaches the main screen through TmapHelper, the
        // same shared state that placesHundredMetresApartOrLessCountAsTheSame fills by hand.
        shadowOf(main).receiveResult(search, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void mainMapShowsLastPositionNamesItAndFollowsFirstFixAndDrag() {
        // Opens at the stored last position, not at a fix, so the centre is known before any
        // location arrives.
        MainActivity main = openMain(PERMISSIONS);
        TMapView map = mapOf(main, R.id.llTmapView);
        assertEquals(37.5547, map.getCenterPoint().getLatitude(), 1e-9);
        assertEquals(126.9707, map.getCenterPoint().getLongitude(), 1e-9);
        waitFor("the start name", () -> "서울역".equals(text(main, R.id.btnStart)));
        assertEquals("1.0", text(main, R.id.tvVersion));
        waitFor("the notice banner", () -> "연말 안내".equals(text(main, R.id.tvNotyTitle)));
        assertEquals("연말 심야 시간에는 호출이 많아 배차가 늦어질 수 있습니다.", text(main, R.id.tvNotyMsg));

        // The first fix after opening recentres the map and renames the start from the new centre.
        fix(37.5796, 126.9770);
        assertEquals(37.5796, map.getCenterPoint().getLatitude(), 1e-9);
        waitFor("the name at the first fix", () -> "경복궁".equals(text(main, R.id.btnStart)));

        // Dragging moves the start to the new map centre. The stored latitude is a string, and a
        // pixel drag lands only near the expected point, hence the 1e-4 tolerance.
        drag(map, 65, -417);
        waitFor("the name after the drag", () -> "세종문화회관".equals(text(main, R.id.btnStart)));
        assertEquals(37.5725, Double.parseDouble(TmapHelper.getInstance().getMainStartLat()), 1e-4);
    }

    @Test
    public void curPointAsksToTurnGpsOnThenRecentresOnTheFix() {
        MainActivity main = openMain(PERMISSIONS);
        TMapView map = mapOf(main, R.id.llTmapView);
        // With the GPS provider off, the button asks for location services, and the dialog's
        // answer opens the system location settings.
        shadowOf(locationManager()).setProviderEnabled("gps", false);
        main.findViewById(R.id.btnCurPoint).performClick();
        answerDialog("위치 서비스를 켜주세요");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(main).getAction());

        shadowOf(locationManager()).setProviderEnabled("gps", true);
        fix(37.5796, 126.9770);
        // Here the fix alone leaves the centre at the last position; only the button press that
        // follows moves the map onto it.
        assertEquals(37.5547, map.getCenterPoint().getLatitude(), 1e-9);
        main.findViewById(R.id.btnCurPoint).performClick();
        assertEquals(37.5796, map.getCenterPoint().getLatitude(), 1e-9);
        waitFor("the name at the fix", () -> "경복궁".equals(text(main, R.id.btnStart)));
    }

    @Test
    public void permissionDialogsOpenTheAppSettings() {
        // Opens with a permission set other than PERMISSIONS, so both the location button and the
        // call button end in a dialog that opens this app's settings page.
        MainActivity main = openMain(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        main.findViewById(R.id.btnCurPoint).performClick();
        answerDialog("위치 서비스 사용권한을 켜주세요");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(main).getAction());

        waitFor("the start name", () -> "서울역".equals(text(main, R.id.btnStart)));
        pickArrive(main, "코엑스");
        main.findViewById(R.id.btnCall).performClick();
        answerDialog("전화 서비스 사용권한을 켜주세요");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(main).getAction());
        // The refused call leaves the screen in path mode with no call id, so no call was placed.
        assertEquals(DataMgr.MODE_DRAWPATH, DataMgr.getInstance().getModeType());
        assertEquals("", DataMgr.getInstance().getCallId());
    }

    @Test
    public void bothPlacesGiveRouteZoomAndFareAndTheSamePlaceIsRefused() {
        MainActivity main = openMain(PERMISSIONS);
        TMapView map = mapOf(main, R.id.llTmapView);
        waitFor("the start name", () -> "서울역".equals(text(main, R.id.btnStart)));
        // The start is the opening position and the destination is picked by search, which draws
        // the route and fills the fare.
        pickArrive(main, "코엑스");
        assertEquals("코엑스", text(main, R.id.btnArrive));
        waitFor("the fare", () -> text(main, R.id.tvTaxiFare).endsWith("원 예상"));
        // The fare line joins the minutes and the comma-grouped fare, as staleRepliesAreDropped
        // traces from raw values.
        assertEquals("약18분 10,500원 예상", text(main, R.id.tvTaxiFare));
        assertEquals(DataMgr.MODE_DRAWPATH, DataMgr.getInstance().getModeType());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llTaxiFare).getVisibility());
        // Zoom fitting must bring both the start and the destination into the visible box.
        waitFor("both ends on the map", () -> shows(map, 37.5547, 126.9707) && shows(map, 37.5116, 127.0592));
        Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(drawn));
        // The route line passes through the map centre, so the centre pixel carries the route's
        // opaque blue.
        assertEquals(0xFF0000FF, drawn.getPixel(map.getWidth() / 2, map.getHeight() / 2));

        // Picking the start place again as the destination is refused. The toast shows, the mode
        // falls back to MAIN, zoom resets to 16 and the route's colour is gone from the centre
        // pixel.
        pickArrive(main, "서울역");
        assertEquals("출발지와 도착지가 동일합니다. 다시 지정 부탁드립니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(DataMgr.MODE_MAIN, DataMgr.getInstance().getModeType());
        assertEquals(16, map.getZoomLevel());
        map.draw(new Canvas(drawn));
        assertEquals(0xFFE8E4D8, drawn.getPixel(map.getWidth() / 2, map.getHeight() / 2));
    }

    @Test
    public void newerServerVersionPromptsOnceAndOpensTheStore() throws Exception {
        // Restarts the stub server on a temporary copy of its data whose versionCode is 2, higher
        // than the app's own, so opening the screen triggers the update prompt.
        server.stop();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/callserver.json")), UTF_8));
        data.getJSONObject("version").put("versionCode", 2);
        Path file = Files.createTempFile("callserver", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(UTF_8));
        server = CallServer.start(file.toString());

        MainActivity main = openMain(PERMISSIONS);
        waitFor("the update dialog", () -> null != ShadowDialog.getLatestDialog());
        answerDialog("최신 버전의 앱이 배포되었습니다.\n스토어로 이동하시겠습니까?");
        // Answering the dialog opens the store page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.galtevik.app.galtevik_customer",
                started(main).getDataString());

        // A second check with the same installed version must not show another dialog, so the
        // count of shown dialogs stays at one.
        JSONHelper.checkLatestUpdateVersion(main.getPackageName(), "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void menuOpensDrawerBackClosesItAndTwoQuickBacksEnd() throws Exception {
        MainActivity main = openMain(PERMISSIONS);
        DrawerLayout drawer = main.findViewById(R.id.dlMain);
        View menu = main.findViewById(R.id.llMenu);
        main.findViewById(R.id.btnMenu).performClick();
        // Drawer animations need frames pumped by hand, which settle does.
        settle(drawer, true, menu);
        ListView items = main.findViewById(R.id.lvMenu);
        assertEquals(5, items.getAdapter().getCount());
        assertEquals("내 호출이력", items.getAdapter().getItem(0));
        // With the drawer open, back only closes it and the screen stays.
        main.onBackPressed();
        settle(drawer, false, menu);
        assertFalse(main.isFinishing());

        DataMgr.getInstance().setModeType(DataMgr.MODE_TAXIMOVE);
        Activity taxi = Robolectric.buildActivity(TaxiMoveActivity.class).setup().get();
        Activity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
        // Back on the bare main screen already counts as a first press. The 1.6 s sleep lets it
        // lapse, so the loop below starts each screen from a fresh first press; the test relies on
        // the two-press window being shorter than that.
        main.onBackPressed();
        Thread.sleep(1600);
        for (Activity screen : new Activity[]{main, taxi, rating}) {
            // Cleared per screen, so the kill check below proves that this screen's second press
            // killed the process, not an earlier one.
            ShadowProcess.clearKilledProcesses();
            screen.onBackPressed();
            assertEquals("'뒤로' 버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            // A second quick press finishes the screen and kills the app's process.
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    @Test
    public void zoomInAndOutMoveTheMainMapOneLevelThroughTheAnimator() {
        MainActivity main = openMain(PERMISSIONS);
        TMapView map = mapOf(main, R.id.llTmapView);
        // The map starts at 16, and each helper call steps one level through the animator, which
        // is why the checks wait rather than read at once.
        assertEquals(16, map.getZoomLevel());
        TmapHelper.getInstance().zoomInMainZoomLevel();
        waitFor("zoom 17", () -> 17 == map.getZoomLevel());
        TmapHelper.getInstance().zoomOutMainZoomLevel();
        waitFor("zoom 16", () -> 16 == map.getZoomLevel());
        // Zooming in and then out leaves the centre where it was.
        assertEquals(37.5547, map.getCenterPoint().getLatitude(), 1e-9);

        // The animator's move, turn and fling reach the map through the same callback.
        DraggingAnimateThread animator = new DraggingAnimateThread(map);
        // The map itself is the callback, so the animator's steps land directly on it.
        animator.setDraggingCallback(map);
        animator.startDraggingMoving(37.5547, 126.9707, 37.5663, 126.9779, 16, 16, 256, 0, false);
        // The exact comparison holds because the move ends on the target point itself.
        waitFor("the move", () -> 37.5663 == map.getCenterPoint().getLatitude() && !animator.isDraggingAnimating());
        assertEquals(126.9779, map.getCenterPoint().getLongitude(), 1e-9);
        animator.rotateStart(90);
        waitFor("the turn", () -> 90 == map.getRotateData());
        animator.draggingStart(2, 0, 0, 0, 100, 0);
        // The fling pushes the centre west by more than 1e-4 degrees without changing the zoom.
        waitFor("the fling", () -> map.getCenterPoint().getLongitude() < 126.9779 - 1e-4 && !animator.isDraggingAnimating());
        assertEquals(16, map.getZoomLevel());
    }

    @Test
    public void theAnimatorRunsOneRequestAtATimeAndZoomsAllTheWayToTheEnd() {
        // A bare map with a recording callback keeps each drag's thread and each zoom value, so
        // the test sees how the animator works without a screen.
        TMapView map = new TMapView(app);
        List<Thread> dragging = new CopyOnWriteArrayList<>();
        List<Float> zooms = new CopyOnWriteArrayList<>();
        DraggingAnimateThread animator = new DraggingAnimateThread(map);
        animator.setDraggingCallback(new DraggingAnimateThread.DraggingCallback() {
            public void drag(float startX, float startY, float endX, float endY, boolean callListener) { dragging.add(Thread.currentThread()); }
            public void zoom(float zoom, boolean callListener) { zooms.add(zoom); }
            public void zoomStart(int startZoom, int endZoom) { }
            public void zoomEnd(float zoom) { }
            public void setTMapPoint(double latitude, double longitude, boolean callListener) { }
            public void rotate(float degree) { }
            public float getRotateData() { return 0; }
        });
        // Seoul Station to Busan is too far to pan at zoom 12, so the move pans at a lower level.
        animator.startDraggingMoving(37.5547, 126.9707, 35.1151, 129.0415, 12, 12, 256, 0, false);
        waitFor("the first move under way", () -> !dragging.isEmpty());
        // Issued while the first move is still running.
        animator.startDraggingMoving(37.5547, 126.9707, 35.1151, 129.0415, 12, 12, 256, 0, false);
        // Drags recorded after this count belong to the period after the second request.
        int second = dragging.size();
        waitFor("the second move", () -> dragging.size() > second && !animator.isDraggingAnimating());
        // Every drag after the second request came from a single thread, so the two moves never
        // animate side by side.
        assertEquals(1, new HashSet<>(dragging.subList(second, dragging.size())).size());

        // A later zoom from 12 to 7 passes that lower level in whole steps and goes on to 7.
        zooms.clear();
        animator.startDraggingZooming(12, 7);
        waitFor("the zoom", () -> !zooms.isEmpty() && !animator.isDraggingAnimating());
        // The last zoom handed to the callback is exactly 7, the requested end.
        assertEquals(7f, zooms.get(zooms.size() - 1), 0);
    }

    @Test
    public void fitChecksZoomOutUntilTheEndsShowOrFiveStepsAreMade() {
        MainActivity main = openMain(PERMISSIONS);
        TMapView map = mapOf(main, R.id.llTmapView);
        TmapHelper th = TmapHelper.getInstance();
        th.setMainLoadCall("서울역", "", "126.9707", "37.5547", "경복궁", "", "126.9770", "37.5796");
        // The centre is the midpoint of the two ends: (126.9707 + 126.9770) / 2 = 126.97385 and
        // (37.5547 + 37.5796) / 2 = 37.56715.
        th.setMainCenterPoint(126.97385, 37.56715);
        th.setMainZoomLevel(17);
        // Zooms out level by level from 17 until both ends are visible.
        th.checkMainZoomLevel(1);
        waitFor("both ends shown", () -> shows(map, 37.5547, 126.9707) && shows(map, 37.5796, 126.9770));
        // Further idling would run any extra step. The level stays at 14, and at 15 the far end is
        // off screen, so fitting stops at the first level that fits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(14, map.getZoomLevel());
        map.setZoomLevel(15);
        assertFalse(shows(map, 37.5796, 126.9770));

        th.setMainLoadCall("서울역", "", "126.9707", "37.5547", "부산역", "", "129.0414", "35.1151");
        th.setMainZoomLevel(17);
        // The far destination never fits, so fitting gives up after five steps: 17 − 5 = 12.
        th.checkMainZoomLevel(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(12, map.getZoomLevel());

        DataMgr.getInstance().setModeType(DataMgr.MODE_TAXIMOVE);
        TaxiMoveActivity taxi = Robolectric.buildActivity(TaxiMoveActivity.class).setup().get();
        TMapView sub = mapOf(taxi, R.id.llTmapViewTaxiMove);
        th.setTaxiPoint(new TMapPoint(37.5658, 126.9386), false, false, true);
        // The sub map's centre is the midpoint of taxi and start: (126.9386 + 126.9707) / 2 =
        // 126.95465 and (37.5658 + 37.5547) / 2 = 37.56025.
        th.setSubCenterPoint(126.95465, 37.56025);
        th.setSubZoomLevel(17);
        th.checkSubZoomLevel(1);
        waitFor("taxi and start shown", () -> shows(sub, 37.5658, 126.9386) && shows(sub, 37.5547, 126.9707));
        // Four steps out from 17 bring both the taxi and the start into view at 13.
        assertEquals(13, sub.getZoomLevel());
    }

    @Test
    public void staleRepliesAreDropped() {
        MainActivity main = openMain(PERMISSIONS);
        waitFor("the start name", () -> "서울역".equals(text(main, R.id.btnStart)));
        TmapHelper th = TmapHelper.getInstance();
        // Each reply carries its request id as a string. Once reply 1001 is applied, the older
        // 1000 is dropped, so the name and address keep the newer values.
        th.setAsyncTaskResultFindAroundNamePOI("1001", 0, "새 이름", "새 주소");
        th.setAsyncTaskResultFindAroundNamePOI("1000", 0, "옛 이름", "옛 주소");
        assertEquals("새 이름", text(main, R.id.btnStart));
        assertEquals("새 주소", th.getMainStartAddress());

        th.setMainLoadCall("서울역", "", "126.9707", "37.5547", "코엑스", "", "127.0592", "37.5116");
        TMapPoint a = new TMapPoint(37.5547, 126.9707);
        TMapPoint b = new TMapPoint(37.5116, 127.0592);
        ArrayList<TMapPolyLine> lines = new ArrayList<>();
        lines.add(new TMapPolyLine());
        lines.add(new TMapPolyLine());
        // Reply 1003 is applied. The older 1002, and a second reply with the same id 1003, are
        // both dropped.
        th.setAsyncTaskResultDrawMapPath("1003", false, lines, "9000", "600", false, a, b);
        th.setAsyncTaskResultDrawMapPath("1002", false, lines, "5000", "300", false, a, b);
        th.setAsyncTaskResultDrawMapPath("1003", false, lines, "7000", "400", false, a, b);
        waitFor("the fare", () -> text(main, R.id.tvTaxiFare).endsWith("원 예상"));
        // The fare comes from the first 1003 reply: 600 seconds is 10 minutes, and 9000 is grouped
        // as 9,000.
        assertEquals("약10분 9,000원 예상", text(main, R.id.tvTaxiFare));
    }

    @Test
    public void placesHundredMetresApartOrLessCountAsTheSame() {
        MainActivity main = openMain(PERMISSIONS);
        waitFor("the start name", () -> "서울역".equals(text(main, R.id.btnStart)));
        TmapHelper th = TmapHelper.getInstance();
        // These destinations sit 0.0008 and 0.0010 degrees of latitude north of the start, about
        // 89 m and 111 m at roughly 111 km per degree. The first is within 100 m and refused; the
        // second is drawn as a path.
        double[] lats = {37.5555, 37.5557};
        int[] modes = {DataMgr.MODE_MAIN, DataMgr.MODE_DRAWPATH};
        for (int i = 0; i < lats.length; i++) {
            ShadowToast.reset();
            main.findViewById(R.id.btnArrive).performClick();
            Intent search = shadowOf(main).getNextStartedActivity();
            TMapPOIItem item = new TMapPOIItem();
            item.name = "근처";
            item.noorLat = "" + lats[i];
            item.noorLon = "126.9707";
            // Places the item where btnSetPoi would, then hands it to the main map, in place of
            // the search screen.
            th.setSearchTmapPOIItem(item);
            th.setMainTmapPOIItem();
            shadowOf(main).receiveResult(search, Activity.RESULT_CANCELED, null);
            assertEquals(modes[i], DataMgr.getInstance().getModeType());
            // The toast appears exactly when the place is refused.
            assertEquals(DataMgr.MODE_MAIN == modes[i], ShadowToast.showedToast("출발지와 도착지가 동일합니다. 다시 지정 부탁드립니다."));
        }

        ShadowToast.reset();
        // With no destination, picking the start again has nothing to compare with, so no toast
        // shows and the mode stays MAIN.
        th.clearArrive();
        main.findViewById(R.id.btnStart).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(DataMgr.MODE_MAIN, DataMgr.getInstance().getModeType());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * Pumps up to 200 frames of 16 ms, about 3.2 s, calling computeScroll each time so the
     * drawer's scroller advances. It stops once the drawer reaches the wanted state; the final
     * assert fails if it never does.
     */
    private static void settle(DrawerLayout drawer, boolean open, View menu) {
        for (int i = 0; i < 200 && open != drawer.isDrawerOpen(menu); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertEquals(open, drawer.isDrawerOpen(menu));
    }
}
