/*
 * Keeps the history of measurements in one SQLite table of bpm and time rows, through a single
 * helper used by the static methods. initInstance has to run before addTestResult or
 * getTestResults, because both of them use the shared instance. Rows come back as TestResult
 * values, and each value's toString is the text shown in a history row.
 */
package com.tellalio.instantheartrate.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The history of measurements: one row per completed measurement, its heart rate and time.
 */
public class TestResultDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "test_results";
	/**
	 * onUpgrade is empty, so raising this version number would leave the existing table unchanged.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "results";

	private static TestResultDatabaseHelper instance;
	private static Context application;

	/** A measurement of the history; its text is what a history row shows. */
	public static class TestResult {
		public final int bpm;
		public final long time;

		TestResult(int bpm, long time) {
			this.bpm = bpm;
			this.time = time;
		}

		@Override
		public String toString() {
			// The date and time follow the default locale, with a medium date and a short time.
			return bpm + " bpm  " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
		}
	}

	private TestResultDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** Opens the history of the application the context belongs to, once. */
	public static synchronized void initInstance(Context context) {
		// A new helper is made only when the application context differs from the one stored, so
		// repeated calls from the same app reuse the open helper.
		if (context.getApplicationContext() != application) {
			application = context.getApplicationContext();
			instance = new TestResultDatabaseHelper(application);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps _id growing with each insert, and getTestResults uses _id to order
		// rows that have equal times.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, bpm INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void addTestResult(int bpm, long time) {
		ContentValues values = new ContentValues();
		values.put("bpm", bpm);
		values.put("time", time);
		instance.getWritableDatabase().insert(TABLE, null, values);
	}

	/** The history, newest first. */
	public static List<TestResult> getTestResults() {
		List<TestResult> results = new ArrayList<TestResult>();
		// Rows with the same time come back with the later insert first, because _id is the second
		// sort key.
		Cursor cursor = instance.getReadableDatabase().query(TABLE, new String[] {"bpm", "time"}, null, null, null, null, "time DESC, _id DESC");
		try {
			while (cursor.moveToNext())
				results.add(new TestResult(cursor.getInt(0), cursor.getLong(1)));
		} finally {
			// The cursor is closed even when reading a row throws.
			cursor.close();
		}
		return results;
	}
}
