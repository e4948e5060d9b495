/*
 * JUnit tests of the rules the screens depend on: GalteVikDefine's time, fare, coordinate and
 * number helpers, DBHelper's place, history, notice and friend tables, and HistoryContent's date
 * fields. Each test starts from DBHelper initialised in openDatabase. The sql helper opens the
 * same database file separately to rewrite timestamps, so newest-first ordering and trimming can
 * be checked on fixed times.
 */
package com.galtevik.app.galtevik_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cysanix.Tmap.TMapPOIItem;
import com.galtevik.app.galtevik_customer.Adapter.FriendContent;
import com.galtevik.app.galtevik_customer.Adapter.HistoryContent;
import com.galtevik.app.galtevik_customer.DB.DBHelper;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The rules the jobs rest on: GalteVikDefine's helpers, DBHelper's tables and HistoryContent's dates. */
public class RulesTest extends AppTestBase {
    private DBHelper db;

    @Before
    public void openDatabase() {
        db = DBHelper.getInstance();
        // Initialised before every test, so each DBHelper call below has the application context.
        db.initDBHelper(app);
    }

    /** Runs one statement straight on the app's database (to age rows); with a SELECT, returns its number. */
    private long sql(String statement) {
        // Opens its own read-write connection to the app's database file by name, separate from
        // DBHelper, and closes it in finally on every path.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("navicallcustomer.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        try {
            // The prefix check is case-sensitive, so only statements written with an upper-case
            // SELECT return a value. longForQuery gives the first column of the first row.
            if (statement.startsWith("SELECT")) {
                return DatabaseUtils.longForQuery(file, statement, null);
            }
            file.execSQL(statement);
            return 0;
        } finally {
            file.close();
        }
    }

    @Test
    public void timeHelpers() {
        // 23:50 plus 900 seconds rolls past midnight to 0:05, with no zero padding on the hour;
        // seconds that are not a number add nothing.
        assertEquals("0시 5분", GalteVikDefine.addTime("2026-12-17 23:50:00", "900"));
        assertEquals("10시 0분", GalteVikDefine.addTime("2026-12-17 10:00:00", "soon"));
        // A time without the date part, or null, gives an empty string.
        assertEquals("", GalteVikDefine.addTime("23:50", "900"));
        assertEquals("", GalteVikDefine.addTime(null, "900"));
        // Exactly 14 digits are split into date and time; 13 digits or null give an empty string.
        assertEquals("2026-12-17 09:30:05", GalteVikDefine.getChangeTimeFormat("20261217093005"));
        assertEquals("", GalteVikDefine.getChangeTimeFormat("2026121709300"));
        assertEquals("", GalteVikDefine.getChangeTimeFormat(null));
    }

    @Test
    public void fareCoordinateAndNumberHelpers() {
        // Commas go every three digits from the right, and an empty fare stays empty.
        assertEquals("800", GalteVikDefine.getChangeFare("800"));
        assertEquals("4,800", GalteVikDefine.getChangeFare("4800"));
        assertEquals("123,456", GalteVikDefine.getChangeFare("123456"));
        assertEquals("1,234,567", GalteVikDefine.getChangeFare("1234567"));
        assertEquals("", GalteVikDefine.getChangeFare(""));

        // Longitude comes first and latitude second. The same values swapped are refused, as are
        // empty or non-numeric values.
        assertTrue(GalteVikDefine.isValidXY("126.9779", "37.5663"));
        assertFalse(GalteVikDefine.isValidXY("37.5663", "126.9779"));
        assertFalse(GalteVikDefine.isValidXY("", "37.5663"));
        assertFalse(GalteVikDefine.isValidXY("east", "37.5663"));

        assertEquals(42, GalteVikDefine.getInt("42"));
        // Anything that does not parse as an int gives 0, including 3000000000, which is above
        // 2147483647.
        assertEquals(0, GalteVikDefine.getInt("12a"));
        assertEquals(0, GalteVikDefine.getInt("3000000000"));
        assertEquals(0, GalteVikDefine.getInt(null));
        assertEquals(0, GalteVikDefine.getDouble("x"), 0);
        assertEquals(0, GalteVikDefine.getDouble(null), 0);
    }

    @Test
    public void repeatedPlacesRefreshInsteadOfDuplicating() {
        db.insertStart("서울역", "서울 용산구 동자동 43-205", "126.9707", "37.5547");
        db.insertStart("덕수궁", "서울 중구 정동 5-1", "126.9751", "37.5658");
        db.insertArrive("N'서울타워", "서울 용산구 용산동2가 산1-3", "126.9882", "37.5512");
        db.insertArrive("명동성당", "서울 중구 명동2가 1-1", "126.9873", "37.5633");
        // Rewrites timestamps so the first inserted place is the older of each pair; re-inserting
        // it must then move it to the front.
        sql("UPDATE CALL_START SET UPDATE_DT = CASE NAME WHEN '서울역' THEN '2000-01-01 00:00:00' ELSE '2000-01-02 00:00:00' END");
        // The quote in the name is doubled to write it inside an SQL literal.
        sql("UPDATE CALL_ARRIVE SET UPDATE_DT = CASE NAME WHEN 'N''서울타워' THEN '2000-01-01 00:00:00' ELSE '2000-01-02 00:00:00' END");

        // Re-inserting a stored name refreshes its row instead of adding one, so each list keeps
        // two entries, with that place now first.
        db.insertStart("서울역", "서울 용산구 동자동 43-205", "126.9707", "37.5547");
        db.insertArrive("N'서울타워", "서울 용산구 용산동2가 산1-3", "126.9882", "37.5512");
        db.loadStart();
        db.loadArrive();
        List<TMapPOIItem> starts = DataMgr.getInstance().getStart();
        List<TMapPOIItem> arrives = DataMgr.getInstance().getArrive();
        assertEquals(2, starts.size());
        assertEquals("서울역", starts.get(0).name);
        assertEquals(2, arrives.size());
        assertEquals("N'서울타워", arrives.get(0).name);
        assertEquals("126.9882", arrives.get(0).noorLon);
    }

    @Test
    public void trimsKeepTheNewest() {
        // Inserts 25 places of each kind and 105 history rows, more than the caps of 20 and 100.
        for (int i = 0; i < 25; i++) {
            db.insertStart("S" + i, "", "127", "37");
            db.insertArrive("A" + i, "", "127", "37");
        }
        for (int i = 0; i < 105; i++) {
            db.insertHistory("" + i, "", "", "", "", "", "", "", "", "", "", "", "");
        }
        // row i is i minutes newer than the first
        sql("UPDATE CALL_START SET UPDATE_DT = datetime('2000-01-01', '+' || substr(NAME, 2) || ' minutes')");
        sql("UPDATE CALL_ARRIVE SET UPDATE_DT = datetime('2000-01-01', '+' || substr(NAME, 2) || ' minutes')");
        sql("UPDATE CALL_HISTORY SET INSERT_DT = datetime('2000-01-01', '+' || CALL_ID || ' minutes')");

        // Each limit call deletes the oldest rows beyond its cap. 25 − 20 = 5 places go, leaving
        // numbers 5 to 24, and 105 − 100 = 5 history rows go, leaving 5 to 104.
        db.limitStart();
        db.limitArrive();
        db.limitHistory();
        assertEquals(20, sql("SELECT COUNT(*) FROM CALL_START"));
        assertEquals(5, sql("SELECT MIN(CAST(substr(NAME, 2) AS INTEGER)) FROM CALL_START"));
        assertEquals(20, sql("SELECT COUNT(*) FROM CALL_ARRIVE"));
        assertEquals(5, sql("SELECT MIN(CAST(substr(NAME, 2) AS INTEGER)) FROM CALL_ARRIVE"));
        assertEquals(100, sql("SELECT COUNT(*) FROM CALL_HISTORY"));
        assertEquals(5, sql("SELECT MIN(CAST(CALL_ID AS INTEGER)) FROM CALL_HISTORY"));
    }

    @Test
    public void noticeReadIsKeptPerDateAndId() {
        // A notice counts as read per pair of date and id, so the same date with another id, or
        // the same id with another date, stays unread.
        assertFalse(db.isNoticeRead("20261210090000", "3"));
        db.insertNoticeRead("20261210090000", "3");
        // Marking the same notice twice keeps one row.
        db.insertNoticeRead("20261210090000", "3");
        assertTrue(db.isNoticeRead("20261210090000", "3"));
        assertFalse(db.isNoticeRead("20261210090000", "2"));
        assertFalse(db.isNoticeRead("20261115100000", "3"));
        assertEquals(1, sql("SELECT COUNT(*) FROM NOTICE_READ"));
    }

    @Test
    public void friendRowKeepsItsSlots() {
        // Takes three name and number slots plus the on flag. The empty middle slot is left out of
        // the friend list but keeps its place, so number 2 is null while number 3 holds the third
        // number.
        db.updateFriend("O'Brien", "01011112222", "", "", "박하은", "01055556666", true);
        db.loadFriend();
        List<FriendContent> friends = DataMgr.getInstance().getFriend();
        assertEquals(2, friends.size());
        assertEquals("O'Brien", friends.get(0).getName());
        assertEquals("박하은", friends.get(1).getName());
        assertEquals("01011112222", DataMgr.getInstance().getNotiNumber1());
        assertNull(DataMgr.getInstance().getNotiNumber2());
        assertEquals("01055556666", DataMgr.getInstance().getNotiNumber3());
        assertTrue(DataMgr.getInstance().isNotiUse());

        // Clearing every slot and the flag empties the list and turns notification off.
        db.updateFriend("", "", "", "", "", "", false);
        db.loadFriend();
        assertEquals(0, DataMgr.getInstance().getFriend().size());
        assertFalse(DataMgr.getInstance().isNotiUse());
    }

    @Test
    public void historyDatesFallBackToTheInsertDate() {
        // With boarding times, the date and weekday come from the start time, and both clock times
        // keep hours and minutes only.
        HistoryContent ride = new HistoryContent("1", "서울역", "2026-12-19 09:30:05", "명동성당", "2026-12-19 10:05:00",
                "서울32사1234", "김민수", "2026-12-13 08:00:00", false);
        assertEquals("2026-12-19", ride.getStartDate());
        assertEquals("(토)", ride.getStartDayNum());
        assertEquals("09:30", ride.getStartTime());
        assertEquals("10:05", ride.getArriveTime());

        // Without boarding times, the date and weekday fall back to the insert date, and both
        // clock times are empty.
        HistoryContent unboarded = new HistoryContent("2", "서울역", "", "명동성당", "", "서울32사1234", "김민수",
                "2026-12-13 08:00:00", false);
        assertEquals("2026-12-13", unboarded.getStartDate());
        assertEquals("(일)", unboarded.getStartDayNum());
        assertEquals("", unboarded.getStartTime());
        assertEquals("", unboarded.getArriveTime());

        // With every field empty, including the insert date, no weekday is produced.
        assertEquals("", new HistoryContent("3", "", "", "", "", "", "", "", false).getStartDayNum());
    }
}
