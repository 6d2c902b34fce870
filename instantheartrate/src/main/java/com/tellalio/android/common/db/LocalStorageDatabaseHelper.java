/*
 * Keeps string key/value pairs in one SQLite table, LOCAL_STORAGE, and the database file carries
 * the same name. The static get(Context) creates the shared helper, and getDatabase always opens
 * the database through that shared instance. So get(Context) must run before any query, even when
 * the helper was built with its own constructor. The set method looks the key up with exists, then
 * either updates that row or inserts a new one.
 */
package com.tellalio.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellalio.android.common.Log;

import org.apache.http.message.BasicNameValuePair;

public class LocalStorageDatabaseHelper
    extends SQLiteOpenHelper
{

	/** Name of our table which will be created into the database. */
	private static final String						TABLE_NAME		= "LOCAL_STORAGE";
	/** The database version. Incrementing this will trigger an onUpgrade event. */
	private static final int						DB_VERSION		= 1;

	/** The name for each particular field in our table. */
	private static final String						FIELD_ID_NAME	= "_ID";
	private static final String						FIELD_KEY_NAME	= "key";
	private static final String						FIELD_VALUE_NAME	= "value";

	/**
	 * The field position in each query's result set.
	 */
	private static final int						FIELD_ID		= 0;
	private static final int						FIELD_KEY		= 1;
	private static final int						FIELD_VALUE		= 2;

	private static final String						LOG_TAG			= "LocalStorageDatabaseHelper";
	private static LocalStorageDatabaseHelper	instance		= null;
	/**
	 * A helper for creating multiple SQL statements.
	 */
	private StringBuilder							stringBuilder	= new StringBuilder();

	/**
	 * Creates the database helper. Prefer {@link #get(Context)} for the shared instance.
	 * 
	 * @param context
	 */
	public LocalStorageDatabaseHelper(Context context)
	{
		super(context, TABLE_NAME, null, DB_VERSION);
	}

	public static LocalStorageDatabaseHelper get(Context ctx)
	{
		synchronized (LocalStorageDatabaseHelper.class)
		{
			if (instance == null)
			{
				instance = new LocalStorageDatabaseHelper(ctx);
			}

			return instance;
		}
	}

	/**
	 * Returns the _ID of the first row whose key matches, or -1 when there is none.
	 */
	public long exists(String key)
	{
		String query = String.format("select %s from %s where %s=?", FIELD_ID_NAME, TABLE_NAME, FIELD_KEY_NAME);

		Cursor cursor = getDatabase().rawQuery(query, new String[] { String.valueOf(key) });
		long id = -1;

		if (cursor != null && cursor.moveToFirst())
		{
			id = cursor.getLong(FIELD_ID);
			cursor.close();
		}
		else
		{
			cursor.close();
		}

		return id;
	}
	
	/**
	 * Returns null when the key is absent or the lookup fails, because null is passed as the
	 * default.
	 */
	public String get(String key)
	{
		BasicNameValuePair result = get(key, null);
		return result.getValue();
	}

	/**
	 * The pair always carries the key asked for. Its value comes from the first matching row, or
	 * is defaultValue when no row matches or the query throws.
	 */
	public BasicNameValuePair get(String key, String defaultValue)
	{
		String query = String.format("select %s from %s where %s=?", FIELD_VALUE_NAME, TABLE_NAME, FIELD_KEY_NAME);

		try
		{
			Cursor cursor = getDatabase().rawQuery(query, new String[] { String.valueOf(key) });

			if (cursor != null && cursor.moveToFirst())
			{
				// the query selects only the value column
				defaultValue = cursor.getString(0);
			}

			cursor.close();
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "get() -> Error while fetching values.");
			e.printStackTrace();
		}

		return new BasicNameValuePair(key, defaultValue);
	}

	public SQLiteDatabase getDatabase()
	{
		// Uses the static instance rather than this helper, so it throws a NullPointerException if
		// get(Context) has never been called.
		return LocalStorageDatabaseHelper.instance.getWritableDatabase();
	}

	public long insert(String key, String value)
	{
		ContentValues values = new ContentValues();
		values.put(FIELD_KEY_NAME, key);
		values.put(FIELD_VALUE_NAME, value);

		return getDatabase().insert(TABLE_NAME, null, values);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.d(LOG_TAG, "Creating database");

		// The builder is a shared field, so it is cleared first. The statement it builds is
		// "create table LOCAL_STORAGE(_ID integer primary key autoincrement, key blob, value
		// blob)".
		stringBuilder.setLength(0);
		stringBuilder.append("create table ").append(TABLE_NAME);
		stringBuilder.append("(").append(FIELD_ID_NAME).append(" integer primary key autoincrement, ");
		stringBuilder.append(FIELD_KEY_NAME).append(" blob, ");
		stringBuilder.append(FIELD_VALUE_NAME).append(" blob)");

		db.execSQL(stringBuilder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public boolean remove(String key)
	{
		// Deletes every row with this key, and returns true if at least one row was removed.
		return (getDatabase().delete(TABLE_NAME, String.format("%s=?", FIELD_KEY_NAME), new String[] { String.valueOf(key) }) > 0) ? true : false;
	}
	
	public long set(String key, String value)
	{
		// Returns the existing row id after an update, or the id from insert, which is -1 if the
		// insert fails.
		long id = exists(key);
		if (id != -1)
		{
			update(id, key, value);
		}
		else
		{
			id = insert(key, value);
		}
		
		return id;
	}

	public boolean update(long id, String key, String value)
	{
		ContentValues values = new ContentValues();
		values.put(FIELD_KEY_NAME, key);
		values.put(FIELD_VALUE_NAME, value);

		// Matches the row by id written into the where clause; for example, id 5 gives "_ID='5'".
		// Returns true if a row changed.
		return (getDatabase().update(TABLE_NAME, values, String.format("%s='%s'", FIELD_ID_NAME, id), null) > 0);
	}

}
