/*
 * Keeps a local SQLite store of recent start and arrival places, call history, which notices were
 * read, and up to three friend contacts with a notification flag. One shared DBHelper wraps a
 * static SQLiteOpenHelper, which initDBHelper must create before any other method runs. Every
 * operation opens the database, builds a SQL string with values escaped by sqlText, runs it, and
 * closes the database again. Insert, delete and limit methods only write rows. Load methods read
 * rows and pass them to DataMgr setters instead of returning them.
 */
package com.galtevik.app.galtevik_customer.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtevik.app.galtevik_customer.Adapter.FriendContent;
import com.galtevik.app.galtevik_customer.Adapter.HistoryContent;
import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.GalteVikLog;
import com.cysanix.Tmap.TMapPOIItem;

import java.util.ArrayList;

public class DBHelper {
	private static final String m_strDb = "navicallcustomer.db";
	private static final int DBVERSION_START = 1;
	private static final int DBVERSION_ADDNOTICE = 2;
	/**
	 * The version handed to SQLiteOpenHelper; onUpgrade's only step runs when the new version
	 * equals DBVERSION_ADDNOTICE.
	 */
	private static final int m_version = DBVERSION_ADDNOTICE;
	/**
	 * Static and set once by initDBHelper; every data method dereferences it, so calling one
	 * before initDBHelper throws a NullPointerException.
	 */
	private static DBOpenHelper dbOpenHelper = null;
	private static DBHelper dbHelper = null;

	private static final String LIMIT_START = "20"; // 출발지 저장 개수 제한
	private static final String LIMIT_ARRIVE = "20"; // 도착지 저장 개수 제한
	private static final String LIMIT_HISTORY = "100"; // 배차내역 저장 개수 제한

	/**
	 * Lazily creates the single instance under a class lock, so two threads cannot both see null
	 * and build two helpers; it does not open the database.
	 */
	public static DBHelper getInstance() {
		synchronized (DBHelper.class) {
			if (dbHelper == null) {
				dbHelper = new DBHelper();
				GalteVikLog.d("new DBHelper()");
			}
		}
		return dbHelper;
	}

	// Escapes a value for use inside a single-quoted SQL string literal
	private static String sqlText(String value) {
		// String.valueOf turns a null argument into the text null rather than throwing, and
		// doubling each quote keeps the value inside the literal, so Jo's Cafe becomes Jo''s Cafe.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Only the first call's context is used; later calls do nothing, even with a different
	 * context.
	 */
	public synchronized void initDBHelper(Context context) {
		if (dbOpenHelper == null) {
			dbOpenHelper = new DBOpenHelper(context, m_strDb, null, m_version);
			GalteVikLog.d("new DBOpenHelper()");
		}
	}

	/**
	 * Upserts a start place keyed on all four text values: a match only gets UPDATE_DT refreshed,
	 * so reusing a place moves it to the top of loadStart's newest-first order instead of adding a
	 * second row.
	 */
	public synchronized void insertStart(String strName, String strAddress,
			String strLon, String strLat) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		if (null != db) {
			String strQuery = "SELECT * FROM CALL_START WHERE NAME='"
					+ sqlText(strName) + "' AND ADDRESS='" + sqlText(strAddress)
					+ "' AND LONGITUDE='" + sqlText(strLon) + "' AND LATITUDE='"
					+ sqlText(strLat) + "';";
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);
			// A row counts as existing only when moveToFirst succeeds; an empty result takes the
			// INSERT branch.
			if (cursor != null && true == cursor.moveToFirst()
					&& cursor.getCount() > 0) {
				// datetime('now','localtime') stores text as YYYY-MM-DD HH:MM:SS, which sorts
				// chronologically as plain text, so ORDER BY UPDATE_DT DESC yields newest first.
				strQuery = "UPDATE CALL_START SET UPDATE_DT=datetime('now','localtime') WHERE  NAME='"
						+ sqlText(strName)
						+ "' AND ADDRESS='"
						+ sqlText(strAddress)
						+ "' AND LONGITUDE='"
						+ sqlText(strLon)
						+ "' AND LATITUDE='"
						+ sqlText(strLat) + "';";
				GalteVikLog.query(strQuery);
				db.execSQL(strQuery);
			} else {
				strQuery = "INSERT INTO CALL_START (NAME, ADDRESS, LONGITUDE, LATITUDE, UPDATE_DT) VALUES('"
						+ sqlText(strName)
						+ "', '"
						+ sqlText(strAddress)
						+ "', '"
						+ sqlText(strLon)
						+ "', '"
						+ sqlText(strLat)
						+ "', datetime('now','localtime'));";
				GalteVikLog.query(strQuery);
				db.execSQL(strQuery);
			}

			cursor.close();
			db.close();
		} else {
			GalteVikLog.query("insertStart null != db");
		}
	}

	/**
	 * Removes every row whose four values match exactly, so duplicate rows go together; an
	 * SQLException is printed and swallowed, and the database is closed either way.
	 */
	public synchronized void deleteStart(String strName, String strAddress,
			String strLon, String strLat) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		if (null != db) {
			try {
				String strQuery = "DELETE FROM CALL_START WHERE NAME='"
						+ sqlText(strName) + "' AND ADDRESS='" + sqlText(strAddress)
						+ "' AND LONGITUDE='" + sqlText(strLon) + "' AND LATITUDE='"
						+ sqlText(strLat) + "';";
				GalteVikLog.query(strQuery);
				db.execSQL(strQuery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			db.close();
		} else {
			GalteVikLog.query("deleteStart null != db");
		}
	}

	/**
	 * Trims old start places: skips the 20 newest by UPDATE_DT and deletes at most the next 10.
	 * With 35 rows, rows 21 to 30 are deleted and the 5 oldest stay until a later call.
	 */
	public synchronized void limitStart() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		if (null != db) {
			String strQuery = "SELECT NAME, ADDRESS, LONGITUDE, LATITUDE, UPDATE_DT FROM CALL_START ORDER BY UPDATE_DT DESC LIMIT 10 OFFSET "
					+ LIMIT_START;
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);

			while (cursor.moveToNext()) {
				GalteVikLog.d("limitStart " + cursor.getString(0) + ", "
						+ cursor.getString(1) + ", " + cursor.getString(2)
						+ ", " + cursor.getString(3) + ", "
						+ cursor.getString(4));
				// Calls this object's synchronized deleteStart while already holding its lock;
				// Java monitors are reentrant, so the call proceeds instead of blocking.
				deleteStart(cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3));
			}

			cursor.close();
			db.close();
		} else {
			GalteVikLog.query("limitStart null != db");
		}
	}

	/**
	 * Reads up to the 20 newest start places into TMapPOIItem objects and stores them in DataMgr;
	 * an empty table stores null rather than an empty list.
	 */
	public synchronized void loadStart() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		if (null != db) {
			ArrayList<TMapPOIItem> allStart = new ArrayList<TMapPOIItem>();

			// SELECT * relies on onCreate's column order NAME, ADDRESS, LONGITUDE, LATITUDE,
			// UPDATE_DT for the indexes 0 to 3 read below.
			String strQuery = "SELECT * FROM CALL_START ORDER BY UPDATE_DT DESC LIMIT "
					+ LIMIT_START;
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);

			while (cursor.moveToNext()) {
				GalteVikLog.d("loadStart " + cursor.getString(0) + ", "
						+ cursor.getString(1) + ", " + cursor.getString(2)
						+ ", " + cursor.getString(3) + ", "
						+ cursor.getString(4));

				TMapPOIItem poiitem = new TMapPOIItem();
				poiitem.name = cursor.getString(0);
				poiitem.address = cursor.getString(1);
				poiitem.noorLon = cursor.getString(2);
				poiitem.noorLat = cursor.getString(3);

				allStart.add(poiitem);
			}

			if (allStart.size() > 0) {
				DataMgr.getInstance().setArrStartPoiItem(allStart);
			} else {
				DataMgr.getInstance().setArrStartPoiItem(null);
			}
			cursor.close();
			db.close();
		} else {
			GalteVikLog.query("loadStart null != db");
		}
	}

	/**
	 * Same upsert as insertStart, applied to CALL_ARRIVE: a matching place only has UPDATE_DT
	 * refreshed.
	 */
	public synchronized void insertArrive(String strName, String strAddress,
			String strLon, String strLat) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		if (null != db) {
			String strQuery = "SELECT * FROM CALL_ARRIVE WHERE NAME='"
					+ sqlText(strName) + "' AND ADDRESS='" + sqlText(strAddress)
					+ "' AND LONGITUDE='" + sqlText(strLon) + "' AND LATITUDE='"
					+ sqlText(strLat) + "';";
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);

			if (cursor != null && true == cursor.moveToFirst()
					&& cursor.getCount() > 0) {
				strQuery = "UPDATE CALL_ARRIVE SET UPDATE_DT=datetime('now','localtime') WHERE  NAME='"
						+ sqlText(strName)
						+ "' AND ADDRESS='"
						+ sqlText(strAddress)
						+ "' AND LONGITUDE='"
						+ sqlText(strLon)
						+ "' AND LATITUDE='"
						+ sqlText(strLat) + "';";
				GalteVikLog.query(strQuery);
				db.execSQL(strQuery);
			} else {

				strQuery = "INSERT INTO CALL_ARRIVE (NAME, ADDRESS, LONGITUDE, LATITUDE, UPDATE_DT) VALUES('"
						+ sqlText(strName)
						+ "', '"
						+ sqlText(strAddress)
						+ "', '"
						+ sqlText(strLon)
						+ "', '"
						+ sqlText(strLat)
						+ "', datetime('now','localtime'));";
				GalteVikLog.query(strQuery);
				db.execSQL(strQuery);
			}

			cursor.close();
			db.close();
		} else {
			GalteVikLog.query("insertArrive null != db");
		}
	}

	/**
	 * Deletes all exact four-value matches from CALL_ARRIVE; SQL errors are printed and swallowed.
	 */
	public synchronized void deleteArrive(String strName, String strAddress,
			String strLon, String strLat) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		if (null != db) {
			try {
				String strQuery = "DELETE FROM CALL_ARRIVE WHERE NAME='"
						+ sqlText(strName) + "' AND ADDRESS='" + sqlText(strAddress)
						+ "' AND LONGITUDE='" + sqlText(strLon) + "' AND LATITUDE='"
						+ sqlText(strLat) + "';";
				GalteVikLog.query(strQuery);
				db.execSQL(strQuery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			db.close();
		} else {
			GalteVikLog.query("deleteArrive null != db");
		}
	}

	/**
	 * Same trimming as limitStart but deletes up to 50 rows past the 20 newest; with 100 rows,
	 * rows 21 to 70 are removed and 30 remain beyond the limit.
	 */
	public synchronized void limitArrive() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		if (null != db) {
			String strQuery = "SELECT NAME, ADDRESS, LONGITUDE, LATITUDE, UPDATE_DT FROM CALL_ARRIVE ORDER BY UPDATE_DT DESC LIMIT 50 OFFSET "
					+ LIMIT_ARRIVE;
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);

			while (cursor.moveToNext()) {
				GalteVikLog.d("limitArrive " + cursor.getString(0) + ", "
						+ cursor.getString(1) + ", " + cursor.getString(2)
						+ ", " + cursor.getString(3) + ", "
						+ cursor.getString(4));
				deleteArrive(cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3));
			}

			cursor.close();
			db.close();
		} else {
			GalteVikLog.query("limitArrive null != db");
		}
	}

	/**
	 * Like loadStart, but columns are named explicitly, so the indexes do not depend on the
	 * table's layout; an empty result stores null in DataMgr.
	 */
	public synchronized void loadArrive() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		if (null != db) {
			ArrayList<TMapPOIItem> allArrive = new ArrayList<TMapPOIItem>();
			String strQuery = "SELECT NAME, ADDRESS, LONGITUDE, LATITUDE, UPDATE_DT FROM CALL_ARRIVE ORDER BY UPDATE_DT DESC LIMIT "
					+ LIMIT_ARRIVE;
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);

			while (cursor.moveToNext()) {
				GalteVikLog.d("loadArrive " + cursor.getString(0) + ", "
						+ cursor.getString(1) + ", " + cursor.getString(2)
						+ ", " + cursor.getString(3) + ", "
						+ cursor.getString(4));

				TMapPOIItem poiitem = new TMapPOIItem();
				poiitem.name = cursor.getString(0);
				poiitem.address = cursor.getString(1);
				poiitem.noorLon = cursor.getString(2);
				poiitem.noorLat = cursor.getString(3);

				allArrive.add(poiitem);
			}

			if (allArrive.size() > 0) {
				DataMgr.getInstance().setArrArrivePoiItem(allArrive);
			} else {
				DataMgr.getInstance().setArrArrivePoiItem(null);
			}

			cursor.close();
			db.close();
		} else {
			GalteVikLog.query("loadArrive null != db");
		}
	}

	/**
	 * Records a notice as read, keyed on the pair of date-time text and id; an existing pair
	 * leaves the table unchanged, so repeated calls add no duplicates.
	 */
	public synchronized void insertNoticeRead(String strDateTime, String strId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		if (null != db) {
			String strQuery = "SELECT * FROM NOTICE_READ WHERE DATETIME='"
					+ sqlText(strDateTime) + "' AND ID='" + sqlText(strId) + "';";
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);

			// Pair already recorded, so nothing is written.
			if (cursor != null && true == cursor.moveToFirst()
					&& cursor.getCount() > 0) {
			} else {
				strQuery = "INSERT INTO NOTICE_READ (DATETIME, ID) VALUES('"
						+ sqlText(strDateTime) + "', '" + sqlText(strId) + "');";
				GalteVikLog.query(strQuery);
				db.execSQL(strQuery);
			}

			cursor.close();
			db.close();
		} else {
			GalteVikLog.query("insertNoticeRead null != db");
		}
	}

	/**
	 * Returns true only when the pair is stored; if no database is obtained it returns false,
	 * which callers see as unread.
	 */
	public synchronized boolean isNoticeRead(String strDateTime, String strId) {
		// This starting value is overwritten on every path below.
		boolean bReturn = true;

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		if (null != db) {
			String strQuery = "SELECT * FROM NOTICE_READ WHERE DATETIME='"
					+ sqlText(strDateTime) + "' AND ID='" + sqlText(strId) + "';";
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);

			if (cursor != null && true == cursor.moveToFirst()
					&& cursor.getCount() > 0) {
				bReturn = true;
				cursor.close();
				db.close();
			} else {
				bReturn = false;
				cursor.close();
				db.close();
			}
		} else {
			GalteVikLog.query("isNoticeRead null != db");
			bReturn = false;
		}

		return bReturn;
	}

	/**
	 * Overwrites the single row with _ID 1 that onCreate seeds; if that row were missing the
	 * UPDATE would match nothing and no row would be created.
	 */
	public synchronized void updateFriend(String strName1, String strNumber1,
			String strName2, String strNumber2, String strName3,
			String strNumber3, boolean bNotiUse) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		if (null != db) {
			// Flag text written to NOTI_USE: DataMgr.STR_NOTIUSE when enabled, empty text
			// otherwise; loadFriend treats the flag as on only on an exact match with STR_NOTIUSE.
			String strUse = "";
			if (true == bNotiUse) {
				strUse = DataMgr.STR_NOTIUSE;
			}

			String strQuery = "UPDATE NOTIFY_FRIEND SET NAME1='" + sqlText(strName1)
					+ "',NUMBER1='" + sqlText(strNumber1) + "',NAME2='" + sqlText(strName2)
					+ "',NUMBER2='" + sqlText(strNumber2) + "',NAME3='" + sqlText(strName3)
					+ "', NUMBER3='" + sqlText(strNumber3) + "', NOTI_USE='" + strUse
					+ "' WHERE _ID = '1';";
			GalteVikLog.query(strQuery);
			db.execSQL(strQuery);
			db.close();
		} else {
			GalteVikLog.query("updateFriend null != db");
		}
	}

	/**
	 * Turns each NOTIFY_FRIEND row into three name and number pairs from columns 1-2, 3-4 and 5-6,
	 * blank pairs included, so the seeded row alone yields three entries.
	 */
	public synchronized void loadFriend() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		if (null != db) {
			ArrayList<FriendContent> allFriend = new ArrayList<FriendContent>();

			String strQuery = "SELECT * FROM NOTIFY_FRIEND";
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);

			while (cursor.moveToNext()) {
				GalteVikLog.d("loadFriend " + cursor.getString(0) + ", "
						+ cursor.getString(1) + ", " + cursor.getString(2)
						+ ", " + cursor.getString(3) + ", "
						+ cursor.getString(4) + ", " + cursor.getString(5)
						+ ", " + cursor.getString(6) + ", "
						+ cursor.getString(7));

				allFriend.add(new FriendContent(cursor.getString(1), cursor
						.getString(2)));
				allFriend.add(new FriendContent(cursor.getString(3), cursor
						.getString(4)));
				allFriend.add(new FriendContent(cursor.getString(5), cursor
						.getString(6)));

				// getString(7) is dereferenced, so NOTI_USE must be non-null; onCreate seeds it as
				// empty text and updateFriend always writes text. With several rows, the last row
				// read sets the flag.
				DataMgr.getInstance().setNotiUse(
						cursor.getString(7).equals(DataMgr.STR_NOTIUSE));
			}

			if (allFriend.size() > 0) {
				DataMgr.getInstance().setArrFriendContent(allFriend);
			} else {
				DataMgr.getInstance().setArrFriendContent(null);
			}

			cursor.close();
			db.close();
		} else {
			GalteVikLog.query("loadFriend null != db");
		}
	}

	/**
	 * Records a call by CALL_ID. A new id inserts all thirteen values with INSERT_DT set to now.
	 * An existing id only fills in START_TIME or ARRIVE_TIME, and only where the stored time is
	 * empty and the new one is not, so a later call cannot clear or replace a saved time.
	 */
	public synchronized void insertHistory(String strCallId, String strStart,
			String strStartTime, String strStartLongitude,
			String strStartLatitude, String strArrive, String strArriveTime,
			String strArriveLongitude, String strArriveLatitude,
			String strCarNo, String strCarModel, String strDrvNm, String strDrvTNo) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		if (null != db) {
			String strQuery = "SELECT CALL_ID, START, START_TIME, START_LONGITUDE, START_LATITUDE, ARRIVE, ARRIVE_TIME, ARRIVE_LONGITUDE, ARRIVE_LATITUDE, CAR_NO, CAR_MODEL, DRV_NM, DRV_TNO, INSERT_DT FROM CALL_HISTORY WHERE CALL_ID='"
					+ sqlText(strCallId) + "';";
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);

			if (cursor != null && true == cursor.moveToFirst()
					&& cursor.getCount() > 0) {
				boolean bUpdateStart = false;
				boolean bUpdateArrive = false;

				// strStartTime and strArriveTime must be non-null because length() is called on
				// them. Example: both stored times empty, a new start time given and an empty
				// arrival time, so only START_TIME is updated.
				if (strStartTime.length() > 0
						&& cursor.getString(2).length() == 0) {
					bUpdateStart = true;
				}
				if (strArriveTime.length() > 0
						&& cursor.getString(6).length() == 0) {
					bUpdateArrive = true;
				}

				// When neither flag is set, the existing row is left as it is.
				if (true == bUpdateStart && true == bUpdateArrive) {
					strQuery = "UPDATE CALL_HISTORY SET START_TIME='"
							+ sqlText(strStartTime) + "', ARRIVE_TIME='" + sqlText(strArriveTime)
							+ "' WHERE  CALL_ID='" + sqlText(strCallId) + "';";
					GalteVikLog.query(strQuery);
					db.execSQL(strQuery);
				} else if (true == bUpdateStart) {
					strQuery = "UPDATE CALL_HISTORY SET START_TIME='"
							+ sqlText(strStartTime) + "' WHERE  CALL_ID='" + sqlText(strCallId)
							+ "';";
					GalteVikLog.query(strQuery);
					db.execSQL(strQuery);
				} else if (true == bUpdateArrive) {
					strQuery = "UPDATE CALL_HISTORY SET ARRIVE_TIME='"
							+ sqlText(strArriveTime) + "' WHERE  CALL_ID='" + sqlText(strCallId)
							+ "';";
					GalteVikLog.query(strQuery);
					db.execSQL(strQuery);
				}
			} else {
				strQuery = "INSERT INTO CALL_HISTORY (CALL_ID, START, START_TIME, START_LONGITUDE, START_LATITUDE, ARRIVE, ARRIVE_TIME, ARRIVE_LONGITUDE, ARRIVE_LATITUDE, CAR_NO, CAR_MODEL, DRV_NM, DRV_TNO, INSERT_DT) VALUES('"
						+ sqlText(strCallId)
						+ "', '"
						+ sqlText(strStart)
						+ "', '"
						+ sqlText(strStartTime)
						+ "', '"
						+ sqlText(strStartLongitude)
						+ "', '"
						+ sqlText(strStartLatitude)
						+ "', '"
						+ sqlText(strArrive)
						+ "', '"
						+ sqlText(strArriveTime)
						+ "', '"
						+ sqlText(strArriveLongitude)
						+ "', '"
						+ sqlText(strArriveLatitude)
						+ "', '"
						+ sqlText(strCarNo)
						+ "', '"
						+ sqlText(strCarModel)
						+ "', '"
						+ sqlText(strDrvNm)
						+ "', '"
						+ sqlText(strDrvTNo) + "', datetime('now','localtime'));";
				GalteVikLog.query(strQuery);
				db.execSQL(strQuery);
			}

			cursor.close();
			db.close();
		} else {
			GalteVikLog.query("insertHistory null != db");
		}
	}

	/**
	 * Deletes by the primary key CALL_ID, so at most one row; an SQLException is printed and
	 * swallowed.
	 */
	public synchronized void deleteHistory(String strCallId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		if (null != db) {
			try {
				String strQuery = "DELETE FROM CALL_HISTORY WHERE CALL_ID='"
						+ sqlText(strCallId) + "';";
				GalteVikLog.query(strQuery);
				db.execSQL(strQuery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			db.close();
		} else {
			GalteVikLog.query("deleteHistory null != db");
		}
	}

	/**
	 * Deletes history rows past the 100 newest by INSERT_DT, at most 100 per call and one
	 * deleteHistory call per CALL_ID; with 250 rows, rows 101 to 200 go.
	 */
	public synchronized void limitHistory() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		if (null != db) {
			String strQuery = "SELECT CALL_ID, START, START_TIME, START_LONGITUDE, START_LATITUDE, ARRIVE, ARRIVE_TIME, ARRIVE_LONGITUDE, ARRIVE_LATITUDE, CAR_NO, CAR_MODEL, DRV_NM, DRV_TNO, INSERT_DT FROM CALL_HISTORY ORDER BY INSERT_DT DESC LIMIT 100 OFFSET "
					+ LIMIT_HISTORY;
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);

			while (cursor.moveToNext()) {
				GalteVikLog.d("limitHistory " + cursor.getString(0));
				deleteHistory(cursor.getString(0));
			}

			cursor.close();
			db.close();
		} else {
			GalteVikLog.query("limitHistory null != db");
		}
	}

	/**
	 * Builds each HistoryContent from id, start name, start time, arrival name, arrival time, car
	 * number, driver name and insert time, passing false last. Both times are reformatted by
	 * GalteVikDefine.getChangeTimeFormat; coordinates, car model and driver phone are read but not
	 * passed on.
	 */
	public synchronized void loadHistory() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		if (null != db) {
			ArrayList<HistoryContent> allHistory = new ArrayList<HistoryContent>();

			String strQuery = "SELECT CALL_ID, START, START_TIME, START_LONGITUDE, START_LATITUDE, ARRIVE, ARRIVE_TIME, ARRIVE_LONGITUDE, ARRIVE_LATITUDE, CAR_NO, CAR_MODEL, DRV_NM, DRV_TNO, INSERT_DT FROM CALL_HISTORY ORDER BY INSERT_DT DESC LIMIT "
					+ LIMIT_HISTORY;
			GalteVikLog.query(strQuery);
			Cursor cursor = db.rawQuery(strQuery, null);

			while (cursor.moveToNext()) {
				GalteVikLog.d("loadHistory " + cursor.getString(0) + ", "
						+ cursor.getString(1) + ", " + cursor.getString(2)
						+ ", " + cursor.getString(3) + ", "
						+ cursor.getString(4) + cursor.getString(5) + ", "
						+ cursor.getString(6) + ", " + cursor.getString(7)
						+ ", " + cursor.getString(8) + ", "
						+ cursor.getString(9) + ", " + cursor.getString(10)
						+ ", " + cursor.getString(11) + ", "
						+ cursor.getString(12) + ", " + cursor.getString(13));

				String strStartDateTime = GalteVikDefine
						.getChangeTimeFormat(cursor.getString(2));
				String strArriveDateTime = GalteVikDefine
						.getChangeTimeFormat(cursor.getString(6));
				allHistory.add(new HistoryContent(cursor.getString(0), cursor
						.getString(1), strStartDateTime,
						cursor.getString(5), strArriveDateTime,
						cursor.getString(9), cursor.getString(11),
						cursor.getString(13), false));
			}

			if (allHistory.size() > 0) {
				DataMgr.getInstance().setArrHistoryContent(allHistory);
			} else {
				DataMgr.getInstance().setArrHistoryContent(null);
			}

			cursor.close();
			db.close();
		} else {
			GalteVikLog.query("loadHistory null != db");
		}
	}

	/**
	 * Creates the schema for a new database file and applies the version step on upgrade.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * A new database gets all five tables at once, NOTICE_READ included. A failing statement
		 * skips the ones after it, and the exception is only printed.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			if (null != db) {
				try {
					db.execSQL("CREATE TABLE CALL_HISTORY (CALL_ID TEXT PRIMARY KEY, START TEXT, START_TIME TEXT, START_LONGITUDE TEXT, START_LATITUDE TEXT, ARRIVE TEXT, ARRIVE_TIME TEXT, ARRIVE_LONGITUDE TEXT, ARRIVE_LATITUDE TEXT, CAR_NO TEXT, CAR_MODEL TEXT, DRV_NM TEXT, DRV_TNO TEXT, INSERT_DT DATETIME);");
					db.execSQL("CREATE TABLE CALL_START (NAME TEXT, ADDRESS TEXT, LONGITUDE TEXT, LATITUDE TEXT, UPDATE_DT DATETIME);");
					db.execSQL("CREATE TABLE CALL_ARRIVE (NAME TEXT, ADDRESS TEXT, LONGITUDE TEXT, LATITUDE TEXT, UPDATE_DT DATETIME);");
					db.execSQL("CREATE TABLE NOTIFY_FRIEND (_ID INTEGER PRIMARY KEY, NAME1 TEXT, NUMBER1 TEXT, NAME2 TEXT, NUMBER2 TEXT, NAME3 TEXT, NUMBER3 TEXT, NOTI_USE TEXT);");
					// Seeds the single row that updateFriend updates by _ID 1, with empty texts
					// until the user saves friends.
					db.execSQL("INSERT INTO NOTIFY_FRIEND VALUES(1, '', '', '', '', '', '', '');");
					db.execSQL("CREATE TABLE NOTICE_READ (DATETIME TEXT, ID TEXT);");

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Adds NOTICE_READ only when the target version is DBVERSION_ADDNOTICE; any other target
		 * version runs no statements.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (null != db) {
				if (oldVersion < newVersion) {
					if (newVersion == DBVERSION_ADDNOTICE) {
						db.execSQL("CREATE TABLE NOTICE_READ (DATETIME TEXT, ID TEXT);");
					}
				}
			}
		}
	}
}
