/*
 * Persists map-download bookkeeping in one SQLite database, reached through a lazily created
 * shared instance. getFileMark and setFileMark read and write one integer mark per file path in
 * table_fileMark, and saveFileTimes records local and server times per url in MBSFileTime. Each
 * public method holds the same lock, opens a database, and closes it before returning, so no
 * connection is kept between calls. Raising the schema version wipes every table, because
 * onUpgrade drops them all and recreates them empty.
 */
package com.melridex.mbsmap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheMarkStore extends SQLiteOpenHelper {
	/**
	 * Shared instance, set by the constructor the first time getInstance finds a context in
	 * SessionManager.
	 */
	private static CacheMarkStore instance = null;
	HashMap pathCache = null;
	HashMap markCache = null;
	Context context = null;
	/**
	 * Zero-length array used only as a monitor. Java monitors are reentrant, so the open helpers
	 * can take it again while a public method already holds it.
	 */
	private final byte[] lock = new byte[0];

	private CacheMarkStore(Context context) {
		// Database MBSMAPDB at schema version 38; a device holding an older version runs onUpgrade
		// on first open.
		super(context, "MBSMAPDB", null, 38);
		this.context = context;
		instance = this;
	}

	public static CacheMarkStore getInstance() {
		if (instance != null) {
			return instance;
		} else {
			Context context = SessionManager.getInstance().getContext();
			if (context != null) {
				instance = new CacheMarkStore(context);
				return instance;
			}
		}

		return null;
	}

	/**
	 * Asks the helper again when the returned database is closed, and closes and reopens it when
	 * other threads hold its lock.
	 */
	private SQLiteDatabase openWritableDatabase() {
		synchronized (this.lock) {
			SQLiteDatabase database = this.getWritableDatabase();
			if (!database.isOpen()) {
				database = this.getWritableDatabase();
			} else if (database.isDbLockedByOtherThreads()) {
				database.close();
				database = this.getWritableDatabase();
			}

			return database;
		}
	}

	private SQLiteDatabase openReadableDatabase() {
		synchronized (this.lock) {
			SQLiteDatabase database = this.getReadableDatabase();
			if (!database.isOpen()) {
				database = this.getReadableDatabase();
			} else if (database.isDbLockedByOtherThreads()) {
				database.close();
				database = this.getReadableDatabase();
			}

			return database;
		}
	}

	/**
	 * Returns -1 when the path has no row or the database is not open; if a path has several rows,
	 * the first one the query returns wins.
	 */
	public int getFileMark(String path) {
		synchronized (this.lock) {
			SQLiteDatabase database = this.openReadableDatabase();
			Cursor cursor = null;
			int mark = -1;

			if (database.isOpen()) {
				cursor = database.rawQuery(
						"select file_mark from table_fileMark where file_path=?",
						new String[] { path });
				if (cursor != null && cursor.moveToNext()) {
					mark = cursor.getInt(cursor.getColumnIndex("file_mark"));
				}

				cursor.close();
			}

			// Closed after every read; the next call reopens through the helper.
			database.close();
			return mark;
		}
	}

	/**
	 * Updates the path's row, or inserts one when the path has none yet. table_fileMark has no
	 * unique key on file_path, so the update keeps one row per path for getFileMark.
	 */
	public void setFileMark(String path, int mark) {
		synchronized (this.lock) {
			SQLiteDatabase database = this.openWritableDatabase();
			ContentValues markValue = new ContentValues();
			markValue.put("file_path", path);
			markValue.put("file_mark", Integer.valueOf(mark));
			if (!database.isOpen()) {
				database = this.getWritableDatabase();
			}

			if (database.update("table_fileMark", markValue, "file_path=?", new String[] { path }) == 0) {
				database.insert("table_fileMark", null, markValue);
			}
			database.close();
		}
	}

	/**
	 * Writes each QueueItem's url, localTime and serverTime into FileName, LocalTime and ServerTime.
	 * INSERT OR REPLACE keyed on FileName keeps one row per url.
	 */
	public void saveFileTimes(ArrayList files) {
		// The list is cleared only after every item is written. On an SQLException the loop stops
		// and the list keeps all its items, so writing them again later only replaces rows already
		// written.
		synchronized (this.lock) {
			SQLiteDatabase database = this.openWritableDatabase();

			try {
				try {
					int size = files.size();

					for (int i = 0; i < size; ++i) {
						QueueItem item = (QueueItem) files.get(i);
						String sql = new StringBuilder()
								.append("INSERT OR REPLACE INTO ")
								.append("MBSFileTime")
								.append(" (")
								.append("FileName , LocalTime , ServerTime")
								.append(')')
								.append(" VALUES ( ? , ? , ? )")
								.toString();
						if (!database.isOpen()) {
							database = this.getWritableDatabase();
						}

						// Before each statement, a database locked by other threads is closed,
						// SQLite memory is released and the database is reopened.
						if (database.isDbLockedByOtherThreads()) {
							database.close();
							SQLiteDatabase.releaseMemory();
							database = this.getWritableDatabase();
						}

						// An item is skipped without error when the database still is not open.
						if (database.isOpen()) {
							database.execSQL(sql, new Object[] { item.url,
									item.localTime, item.serverTime });
						}
					}

					files.clear();
				} catch (SQLException e) {
					// stop at the first failed statement
				}
			} finally {
				// Runs on success and on failure, so the connection is never left open.
				database.close();
			}

		}
	}

	/**
	 * Creates all five tables. An exception is printed and swallowed, so a failure partway leaves
	 * the later tables missing.
	 */
	public void onCreate(SQLiteDatabase db) {
		try {
			// FileName is the primary key, which is what INSERT OR REPLACE in saveFileTimes
			// matches on.
			db.execSQL("CREATE TABLE " + "MBSFileTime"
					+ " (" + "FileName" + " NTEXT PRIMARY KEY , LocalTime"
					+ " INTEGER" + ", " + "ServerTime" + " INTEGER)");
			db.execSQL("CREATE TABLE "
					+ "table_city"
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT , type INTEGER , status INTEGER , totle_size INTEGER  default 0 ,city_code TEXT ,city_name TEXT ,pause_percent INTEGER  default 0,map_size TEXT ,hasdowncount INTEGER default 0);");
			db.execSQL("CREATE TABLE "
					+ "table_mall"
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT , city_code TEXT , id TEXT , name TEXT ,type TEXT ,status INTEGER);");
			db.execSQL("CREATE TABLE "
					+ "table_floor"
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT , city_code TEXT , mall_id TEXT ,id TEXT , name TEXT ,filepath TEXT ,status INTEGER);");
			db.execSQL("create table table_fileMark(_id INTEGER PRIMARY KEY AUTOINCREMENT , file_path TEXT ,file_mark INTEGER ) ");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ignores both version numbers and discards all stored data.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + "MBSFileTime");
		db.execSQL("DROP TABLE IF EXISTS " + "table_city");
		db.execSQL("DROP TABLE IF EXISTS " + "table_mall");
		db.execSQL("DROP TABLE IF EXISTS " + "table_floor");
		db.execSQL("DROP TABLE IF EXISTS " + "table_fileMark");
		this.onCreate(db);
	}
}
