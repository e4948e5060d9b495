/*
 * Exercises the place-search screen that the map's start and arrive buttons open: typing brings
 * autocomplete names, the keyboard's search action lists places, the small map's centre is named,
 * and icons or buttons pass the chosen place to TmapHelper for the main map. Search and naming
 * replies arrive asynchronously, so each input is followed by waitFor on the visible result. The
 * last test first places two calls so the recent start and arrive lists have rows, then edits the
 * start list through RecentpoiRemoveActivity and hands its result back to the search screen.
 */
package com.galtevik.app.galtevik_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.Tmap.TMapPOIItem;
import com.cysanix.Tmap.TMapView;
import com.galtevik.app.galtevik_customer.Activity.RecentpoiRemoveActivity;
import com.galtevik.app.galtevik_customer.Activity.SearchPoiActivity;
import com.galtevik.app.galtevik_customer.JSON.JSONHelper;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 4 and 6: finding a place on SearchPoiActivity and editing the recent places. */
public class SearchPoiTest extends AppTestBase {

    /**
     * Counts 0 while no adapter is set, so waitFor can poll before the list is filled.
     */
    private static int rows(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        return null == list.getAdapter() ? 0 : list.getAdapter().getCount();
    }

    /** Taps btnStart or btnArrive on the map and opens the search screen it starts. */
    private static SearchPoiActivity openSearch(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // getNextStartedActivity pops the button's intent, and the screen is built from it so it
        // knows whether it is searching a start or an arrival.
        return Robolectric.buildActivity(SearchPoiActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void destinationSearchListsPlacesAndARowIconSetsIt() {
        MainActivity main = openMain(PERMISSIONS);
        SearchPoiActivity poi = openSearch(main, R.id.btnArrive);
        EditText et = poi.findViewById(R.id.etSearch);
        // In arrive mode the hint, the label and the recent-arrival section all reflect the
        // destination.
        assertEquals("도착지 검색", et.getHint().toString());
        assertEquals("도착지", text(poi, R.id.tvFindName));
        assertEquals(View.VISIBLE, poi.findViewById(R.id.llRecentArrive).getVisibility());

        et.setText("서울");
        // Typing alone triggers the autocomplete request; the test waits for exactly five names.
        waitFor("the autocomplete names", () -> 5 == rows(poi, R.id.lvAutoComplete));
        assertEquals(View.VISIBLE, poi.findViewById(R.id.llAutoComplete).getVisibility());
        ListView names = poi.findViewById(R.id.lvAutoComplete);
        assertEquals("서울역", names.getAdapter().getItem(0));
        // Picking a name copies it into the field and searches it, so the label soon shows the
        // matching place.
        shadowOf(names).performItemClick(0);
        assertEquals("서울역", et.getText().toString());
        waitFor("the place of that name", () -> "서울역".equals(text(poi, R.id.tvFindName)));
        assertEquals(View.VISIBLE, poi.findViewById(R.id.llPoi).getVisibility());

        et.setText("궁");
        // The keyboard's search action runs the full place search, which returns four rows for
        // this text.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the places found", () -> 4 == rows(poi, R.id.lvPoi));
        ListView places = poi.findViewById(R.id.lvPoi);
        View row = places.getAdapter().getView(2, null, places);
        assertEquals("창덕궁", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("서울 종로구 와룡동 2-71", ((TextView) row.findViewById(R.id.tvAddr)).getText().toString());
        // Tapping a row only previews it: the label and the small map's centre move, and the
        // screen stays open.
        shadowOf(places).performItemClick(2);
        assertEquals("창덕궁", text(poi, R.id.tvFindName));
        TMapView small = mapOf(poi, R.id.llTmapViewPoi);
        assertEquals(37.5794, small.getCenterPoint().getLatitude(), 1e-9);
        assertEquals(126.9910, small.getCenterPoint().getLongitude(), 1e-9);

        // The arrive icon on row 3 sets that place as the destination and closes the screen, even
        // though row 2 was the one previewed.
        places.getAdapter().getView(3, null, places).findViewById(R.id.ivArrive).performClick();
        waitFor("the search screen to close", poi::isFinishing);
        assertEquals("창경궁", TmapHelper.getInstance().getMainArriveName());
    }

    @Test
    public void startSearchTakesTheDraggedCentreOrTheCurrentPosition() {
        MainActivity main = openMain(PERMISSIONS);
        SearchPoiActivity poi = openSearch(main, R.id.btnStart);
        assertEquals("출발지 검색", ((EditText) poi.findViewById(R.id.etSearch)).getHint().toString());
        assertEquals(View.VISIBLE, poi.findViewById(R.id.llRecentStart).getVisibility());
        // Dragging the small map moves its centre, and the name at the new centre is fetched
        // asynchronously.
        drag(mapOf(poi, R.id.llTmapViewPoi), -438, 623);
        waitFor("the name at the centre", () -> "숭례문".equals(text(poi, R.id.tvFindName)));
        // btnSetPoi sets the start to the centre's place, closes the screen and recentres the main
        // map there.
        poi.findViewById(R.id.btnSetPoi).performClick();
        assertTrue(poi.isFinishing());
        assertEquals("숭례문", TmapHelper.getInstance().getMainStartName());
        assertEquals(37.5600, mapOf(main, R.id.llTmapView).getCenterPoint().getLatitude(), 1e-4);

        // GPS is enabled and given a fix so the current-position buttons have a location to use.
        shadowOf(locationManager()).setProviderEnabled("gps", true);
        fix(37.5796, 126.9770);
        SearchPoiActivity again = openSearch(main, R.id.btnStart);
        // btnCurPointSearch recentres the small map on the fix and names it without closing the
        // screen.
        again.findViewById(R.id.btnCurPointSearch).performClick();
        assertEquals(37.5796, mapOf(again, R.id.llTmapViewPoi).getCenterPoint().getLatitude(), 1e-9);
        waitFor("the name at the fix", () -> "경복궁".equals(text(again, R.id.tvFindName)));
        assertFalse(again.isFinishing());
        // btnCurPos takes the fix as the start and closes at once; the main map moves immediately,
        // but the start name arrives later, hence the wait.
        again.findViewById(R.id.btnCurPos).performClick();
        assertTrue(again.isFinishing());
        assertEquals(37.5796, mapOf(main, R.id.llTmapView).getCenterPoint().getLatitude(), 1e-9);
        waitFor("the start name", () -> "경복궁".equals(TmapHelper.getInstance().getMainStartName()));
    }

    @Test
    public void acceptedCallsFillTheRecentListsAndTickedRowsAreRemoved() {
        grantAll();
        // No activity has run yet, so the context is set before JSONHelper sends anything.
        DataMgr.getInstance().setApplicationContext(app);
        JSONHelper.reqCall("서울역", "서울 용산구 동자동 43-205", "126.9707", "37.5547", "코엑스", "서울 강남구 삼성동 159", "127.0592", "37.5116");
        waitFor("the first call accepted", () -> DataMgr.getInstance().isCallId());
        String first = DataMgr.getInstance().getCallId();
        JSONHelper.reqCall("경복궁", "서울 종로구 세종로 1-1", "126.9770", "37.5796", "덕수궁", "서울 중구 정동 5-1", "126.9751", "37.5658");
        // The second call is known to be accepted once the stored call id differs from the first.
        waitFor("the second call accepted", () -> !first.equals(DataMgr.getInstance().getCallId()));
        // Clearing the accepted call leaves no call pending when the map opens.
        DataMgr.getInstance().clearCallInfo(false, DataMgr.getInstance().getCallId());

        MainActivity main = openMain(PERMISSIONS);

        SearchPoiActivity poi = openSearch(main, R.id.btnStart);
        // Each accepted call adds its start to the recent starts, giving two rows.
        assertEquals(2, rows(poi, R.id.lvRecentStart));
        poi.findViewById(R.id.btnEditRecentStart).performClick();
        Intent edit = shadowOf(poi).getNextStartedActivity();
        RecentpoiRemoveActivity remove = Robolectric.buildActivity(RecentpoiRemoveActivity.class, edit).setup().get();
        assertEquals("내 출발지 편집", text(remove, R.id.tvRRTitle));
        ListView list = remove.findViewById(R.id.lvRRRemove);
        // The second row's name is kept to check that removing the first leaves exactly this one.
        String kept = ((TMapPOIItem) list.getAdapter().getItem(1)).name;
        // The remove button is inactive until a row is ticked.
        assertFalse(remove.findViewById(R.id.btnRRRemove).isActivated());
        shadowOf(list).performItemClick(0);
        assertTrue(remove.findViewById(R.id.btnRRRemove).isActivated());
        remove.findViewById(R.id.btnRRRemove).performClick();
        assertTrue(remove.isFinishing());
        // A cancelled result still makes the search screen reload its recent list from storage.
        shadowOf(poi).receiveResult(edit, Activity.RESULT_CANCELED, null);
        ListView recent = poi.findViewById(R.id.lvRecentStart);
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals(kept, ((TMapPOIItem) recent.getAdapter().getItem(0)).name);

        poi.findViewById(R.id.btnEditRecentStart).performClick();
        edit = shadowOf(poi).getNextStartedActivity();
        remove = Robolectric.buildActivity(RecentpoiRemoveActivity.class, edit).setup().get();
        // Tapping the all label ticks every row, and removing them empties the list and turns the
        // edit button inactive.
        remove.findViewById(R.id.tvRRAllRemove).performClick();
        remove.findViewById(R.id.btnRRRemove).performClick();
        shadowOf(poi).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals(0, rows(poi, R.id.lvRecentStart));
        assertFalse(poi.findViewById(R.id.btnEditRecentStart).isActivated());

        // The arrival list still has its two rows, so removing starts leaves arrivals untouched.
        assertEquals(2, rows(openSearch(main, R.id.btnArrive), R.id.lvRecentArrive));
    }
}
