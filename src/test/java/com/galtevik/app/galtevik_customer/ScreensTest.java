/*
 * Drives each item of the main map's drawer under Robolectric against a running call server,
 * checking which screen each item opens and what that screen lists or starts. The state these
 * tests use comes from AppTestBase (app, server, waitFor, answerDialog) and from a @Before step
 * that puts the application context and the manifest's version into DataMgr before any activity is
 * built. Network replies are awaited with drain, which blocks until the serial AsyncTask executor
 * has run everything queued before it and then idles the main looper so the reply handlers run.
 * Screen changes are popped from the shadow's started-intent queue with next and then built with
 * open, so each step taps, reads one intent and builds the next screen in that order.
 */
package com.galtevik.app.galtevik_customer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.Activity.CustomersupportActivity;
import com.galtevik.app.galtevik_customer.Activity.HistoryActivity;
import com.galtevik.app.galtevik_customer.Activity.HistoryRemoveActivity;
import com.galtevik.app.galtevik_customer.Activity.NoticeActivity;
import com.galtevik.app.galtevik_customer.Activity.NotifylistActivity;
import com.galtevik.app.galtevik_customer.Activity.StipulationlistActivity;
import com.galtevik.app.galtevik_customer.Activity.WebviewActivity;
import com.galtevik.app.galtevik_customer.Adapter.NoticeContent;
import com.galtevik.app.galtevik_customer.DB.DBHelper;
import com.galtevik.app.galtevik_customer.JSON.JSONHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import callserver.CallServer;

/** Jobs 12 to 16 of shared/JOBS.md: the screens the main map's drawer opens. */
public class ScreensTest extends AppTestBase {
    /**
     * The message of the dialog shown when a needed permission is off; job13 meets it once for
     * contacts and once for SMS, and each time answering it must start the app-details settings
     * screen.
     */
    private static final String PERMISSION_TEXT = "SMS, 주소록 서비스 사용권한을 켜주세요";

    /** The phone's contacts for the picker: name and number by the row number the picked URI ends with. */
    public static class Contacts extends ContentProvider {
        /**
         * Indexed by the number the picked URI ends with, so a URI ending in 1 returns the second
         * row; the first row's number carries a country code and hyphens so the test can check how
         * the friend row rewrites it.
         */
        private static final String[][] ROWS = {{"김민지", "+82-10-1111-2222"}, {"이서준", "010-3333-4444"}, {"박하은", "010-5555-6666"}};

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, which it must be before
            // buildContentProvider can register it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are whatever projection the app asks for, and addRow fills them in order
            // with the name then the number; MatrixCursor throws if the app asks for other than
            // two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A non-numeric last segment throws NumberFormatException and an index of 3 or more
            // throws ArrayIndexOutOfBoundsException; job13 only sends 0 to 2.
            cursor.addRow(ROWS[Integer.parseInt(uri.getLastPathSegment())]);
            return cursor;
        }

        /**
         * The picker flow only reads, so the type, insert, delete and update methods change
         * nothing and return null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** What IntroActivity stores before any screen opens: the application context and the manifest's version. */
    @Before
    public void storeContext() throws Exception {
        DataMgr.getInstance().setApplicationContext(app);
        // Flags 0 ask for no extra package details; only versionName and versionCode are read, and
        // job16 later serves a versionCode one above the code stored here to make the app offer an
        // update.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        DataMgr.getInstance().setVersionName(info.versionName);
        DataMgr.getInstance().setVersionCode(info.versionCode);
    }

    /** Waits until every reply asked for so far has arrived and its messages are handled. */
    private static void drain() {
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were submitted, so this
        // marker runs only after every task queued before it; tasks sent to another executor are
        // not covered.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("the replies", done::get);
        // Idling runs the main-thread messages the finished tasks posted, which is where replies
        // update DataMgr and the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main map, once its own version check is answered. */
    private static MainActivity mainMap() {
        // setup runs create, start and resume; draining right after lets the map's version reply
        // land before a test taps the drawer, so later intents are not mixed with it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain();
        return main;
    }

    /** Taps a drawer item on the main map and opens the screen it starts, which must be cls. */
    private static <T extends Activity> T drawerItem(MainActivity main, int position, Class<T> cls) {
        ListView lvMenu = main.findViewById(R.id.lvMenu);
        // A null view with the position passed as both position and id is enough, since the
        // drawer's listener is driven by position only.
        lvMenu.performItemClick(null, position, position);
        return open(next(main), cls);
    }

    /** The screen started last; every start is recorded in this list, with or without a request code. */
    private static Intent next(Activity activity) {
        // Each call pops one entry from the shadow's queue, so a start read here is not seen
        // again; null means nothing was started, which tests assert to show a tap was refused.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return null == started ? null : started.intent;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> cls) {
        // Checks the target class before building so a wrong screen fails as a name mismatch
        // rather than a ClassCastException; a null intent fails here with a NullPointerException.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A row as its list shows it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row from its current data, so rows
        // can be read without the list being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        // The view under id must be a TextView, otherwise the cast throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void job12_callHistory() {
        // a call from beside a listed taxi to the cathedral, followed by the polls to its end
        JSONHelper.reqCall("서울특별시청", "서울 중구 태평로1가 31", "126.9779", "37.5663",
                "명동성당", "서울 중구 명동2가 1-1", "126.9873", "37.5633");
        // Waiting here lets the accepted reply store the call before its status is asked for.
        drain();
        JSONHelper.reqCallStatus();
        drain();
        // Each position reply may move the call on; the cap of 20 polls keeps a call that never
        // ends from hanging the test, which then fails at the assertion below.
        for (int i = 0; i < 20 && !DataMgr.getInstance().isCallcomplete(); i++) {
            JSONHelper.reqCallPos();
            drain();
        }
        assertTrue(DataMgr.getInstance().isCallcomplete());
        // Both times are read as digit strings: characters 0 to 7 are a basic ISO date, 8 and 9
        // the hour and 10 and 11 the minute, so a string whose characters 8 to 11 are 0930 shows
        // as 09:30.
        String takeon = DataMgr.getInstance().getTakeonTime();
        String takeoff = DataMgr.getInstance().getTakeoffTime();
        String carNo = DataMgr.getInstance().getCarNo();
        assertFalse(carNo.isEmpty());

        // The history screen lists the one completed call that the polling loop above saved.
        MainActivity main = mainMap();
        HistoryActivity history = drawerItem(main, 0, HistoryActivity.class);
        ListView list = history.findViewById(R.id.lvHHistory);
        assertEquals(1, list.getCount());
        View row = row(list, 0);
        LocalDate day = LocalDate.parse(takeon.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
        // The expected label is the ISO date followed by the Korean short weekday in parentheses,
        // for example a Monday gives a suffix of (월).
        assertEquals(day + "(" + day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.KOREAN) + ")",
                text(row, R.id.tvHLStartDate));
        assertEquals(carNo, text(row, R.id.tvHLCarNo));
        assertEquals("서울특별시청", text(row, R.id.tvHLStartName));
        assertEquals(takeon.substring(8, 10) + ":" + takeon.substring(10, 12), text(row, R.id.tvHLStartTime));
        assertEquals("명동성당", text(row, R.id.tvHLArriveName));
        assertEquals(takeoff.substring(8, 10) + ":" + takeoff.substring(10, 12), text(row, R.id.tvHLArriveTime));

        history.findViewById(R.id.btnEditHistory).performClick();
        // The intent is kept so it can be handed back as the result the history screen waits for.
        Intent edit = next(history);
        HistoryRemoveActivity remove = open(edit, HistoryRemoveActivity.class);
        ListView removeList = remove.findViewById(R.id.lvHRHistory);
        Button btnRemove = remove.findViewById(R.id.btnHRRemove);
        // Tapping the same row twice toggles its tick, and the remove button is activated only
        // while that row is ticked.
        removeList.performItemClick(null, 0, 0);
        assertTrue(btnRemove.isActivated());
        removeList.performItemClick(null, 0, 0);
        assertFalse(btnRemove.isActivated());
        // Tapping the label beside the all box ticks the box as well.
        remove.findViewById(R.id.tvHRAllRemove).performClick();
        assertTrue(((CheckBox) remove.findViewById(R.id.cbHRAllRemove)).isChecked());
        btnRemove.performClick();
        assertTrue(remove.isFinishing());

        // Even a cancelled result makes the history screen reload its list: the removal was saved,
        // so the list empties, the empty view shows and the edit button turns inactive.
        shadowOf(history).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.llHHistoryNo).getVisibility());
        assertFalse(history.findViewById(R.id.btnEditHistory).isActivated());
    }

    @Test
    public void job13_friendsToNotify() {
        // Registering the provider under the contacts authority sends the app's lookup of the
        // picked phone URI to the Contacts rows above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        NotifylistActivity friends = drawerItem(mainMap(), 1, NotifylistActivity.class);
        ListView list = friends.findViewById(R.id.lvNLFriend);
        Button add = friends.findViewById(R.id.btnNLAddFriend);

        add.performClick();
        // Without READ_CONTACTS the add button only shows the permission dialog, and answering it
        // opens the app's settings page instead of the picker.
        answerDialog(PERMISSION_TEXT);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(friends).getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Row 0 is picked twice, yet only three friends are listed afterwards, so a repeated
        // contact is not added again.
        for (int contact : new int[] {0, 0, 1, 2}) {
            add.performClick();
            Intent pick = next(friends);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(friends).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "" + contact)));
        }
        assertEquals(3, list.getCount());
        // The row shows the name with the number in parentheses: the country-code form of row 0
        // becomes a plain local number without hyphens.
        assertEquals("김민지(01011112222)", text(row(list, 0), R.id.tvNotifyfriendName));
        // With three friends listed, add starts no picker at all, so three is the most the list
        // takes here.
        add.performClick();
        assertNull(next(friends));

        row(list, 0).findViewById(R.id.btnNotifyfriendDelete).performClick();
        // Idling runs the update the delete button posts before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        // Reloading from storage proves the deletion was saved: the friend who was second is now
        // first.
        DataMgr.getInstance().loadFriend();
        assertEquals("이서준", DataMgr.getInstance().getFriend().get(0).getName());

        CheckBox auto = friends.findViewById(R.id.cbNLAutoNotify);
        // Without SEND_SMS the auto-notify box is untouched by a tap and the permission dialog
        // opens.
        auto.performClick();
        assertFalse(auto.isChecked());
        answerDialog(PERMISSION_TEXT);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(friends).getAction());

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        auto.performClick();
        assertTrue(auto.isChecked());
        // Reloading shows the tick was saved, not only drawn.
        DataMgr.getInstance().loadFriend();
        assertTrue(DataMgr.getInstance().isNotiUse());
    }

    /**
     * A title is bold when its text carries at least one StyleSpan; a plain String is not Spanned
     * and counts as not bold.
     */
    private static boolean isBold(View row) {
        CharSequence title = ((TextView) row.findViewById(R.id.tvNCTitle)).getText();
        return title instanceof Spanned && ((Spanned) title).getSpans(0, title.length(), StyleSpan.class).length > 0;
    }

    @Test
    public void job14_notices() {
        // The notices are fetched into DataMgr before the map opens, using the notice date already
        // stored as the request's argument.
        JSONHelper.reqConfigInfo(DataMgr.getInstance().getNotyDt());
        drain();
        MainActivity main = mainMap();
        NoticeActivity notices = drawerItem(main, 2, NoticeActivity.class);
        ListView list = notices.findViewById(R.id.lvNNotice);
        assertEquals(3, list.getCount());
        // Unread notices have bold titles, so the first row starts bold.
        assertTrue(isBold(row(list, 0)));

        NoticeContent notice = (NoticeContent) list.getItemAtPosition(0);
        list.performItemClick(null, 0, 0);
        WebviewActivity page = open(next(notices), WebviewActivity.class);
        assertEquals(text(row(list, 0), R.id.tvNCTitle), text(page.getWindow().getDecorView(), R.id.tvWTitle));
        // The loaded page address is built from the notice's date-time and its id as query
        // parameters.
        assertEquals("http://www.callservice.example/infoNoticeContent.do?ins_dt=" + notice.getDateTime() + "&hst_seq="
                + notice.getNoticeId(), shadowOf((WebView) page.findViewById(R.id.wvW)).getLastLoadedUrl());
        // Opening a notice stores it as read, keyed by its date-time and its id as a string.
        assertTrue(DBHelper.getInstance().isNoticeRead(notice.getDateTime(), "" + notice.getNoticeId()));

        // Reopening the drawer item builds a new list: only the opened notice turns plain, the
        // second stays bold, so the read state is kept per notice.
        ListView again = drawerItem(main, 2, NoticeActivity.class).findViewById(R.id.lvNNotice);
        assertFalse(isBold(row(again, 0)));
        assertTrue(isBold(row(again, 1)));
    }

    @Test
    public void job15_termsList() {
        StipulationlistActivity terms = drawerItem(mainMap(), 3, StipulationlistActivity.class);
        ListView list = terms.findViewById(R.id.lvSLService);
        assertEquals(4, list.getCount());
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // Each of the four rows starts WebviewActivity with the row's own text as the title.
            list.performItemClick(null, i, i);
            Intent page = next(terms);
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(text(row(list, i), R.id.tvStipulation), page.getStringExtra("title"));
            urls.add(page.getStringExtra("url"));
        }
        // Four distinct URLs in the set show that every term points to a page of its own.
        assertEquals(4, urls.size());
    }

    @Test
    public void job16_customerSupport() throws Exception {
        CustomersupportActivity support = drawerItem(mainMap(), 4, CustomersupportActivity.class);
        ListView contact = support.findViewById(R.id.lvCSCustomer);
        ListView license = support.findViewById(R.id.lvCSLicense);

        contact.performItemClick(null, 0, 0);
        // Without CALL_PHONE the phone row starts nothing.
        assertNull(next(support));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.performItemClick(null, 0, 0);
        Intent call = next(support);
        // ACTION_CALL dials at once, which is why the CALL_PHONE grant above is needed.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1500-0000", call.getDataString());
        contact.performItemClick(null, 1, 1);
        Intent mail = next(support);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@taxiapp.example", mail.getDataString());
        // The first license row opens the open-source license page in WebviewActivity.
        license.performItemClick(null, 0, 0);
        Intent page = next(support);
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.taxiapp.example/app/오픈소스라이센스.html", page.getStringExtra("url"));

        // the version server holds the app's own version
        assertNull(ShadowToast.getTextOfLatestToast());
        // The second license row asks the version server; after drain, with equal versions, the
        // app only toasts that there is nothing to update.
        license.performItemClick(null, 1, 1);
        drain();
        assertEquals("업데이트할 내용이 없습니다.", ShadowToast.getTextOfLatestToast());

        // then a newer one
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/callserver.json")), UTF_8));
        // The served versionCode is set one above the code stored in storeContext, so the app sees
        // a newer version.
        data.getJSONObject("version").put("versionCode", DataMgr.getInstance().getVersionCode() + 1);
        Path newer = Files.createTempFile("callserver", ".json");
        // The temporary file is removed when the JVM exits.
        newer.toFile().deleteOnExit();
        Files.write(newer, data.toString().getBytes(UTF_8));
        // The running server is stopped before a new one is started on the edited data, and the
        // field is reassigned so later code refers to the new server.
        server.stop();
        server = CallServer.start(newer.toString());
        license.performItemClick(null, 1, 1);
        drain();
        // Answering the update dialog starts a view intent for the store page of this app's own
        // package name.
        answerDialog("최신 버전의 앱이 배포되었습니다.\n스토어로 이동하시겠습니까?");
        Intent store = next(support);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
    }
}
