package com.jalratec.locale;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps locale history. Each method opens the database, does its work and closes it, so the db
 * field only holds the latest handle.
 */
public class SqlDb extends SQLiteOpenHelper {
	static final String DB_NAME = "localedb";
	static final String TABLE_HISTORY = "history";
	private static final String COLUMN_ID = "_id";
	static final String COLUMN_COUNTRY = "c_country";
	static final String COLUMN_LANGUAGE = "c_language";

	private SQLiteDatabase db;

	private static final int DB_VERSION = 1;

	public SqlDb(Context context) {
		super(context, DB_NAME, null, DB_VERSION); //null: cursor factory
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//create table history
		String createHistoryTable = "CREATE TABLE "	+ TABLE_HISTORY + " (" + COLUMN_ID	+ " INTEGER PRIMARY KEY, " +		
		COLUMN_COUNTRY + " TEXT, " + COLUMN_LANGUAGE + " TEXT)";
		// _id is an INTEGER PRIMARY KEY, so it grows with each insert and getAllHistory can order
		// by it to list the newest first. There is no unique constraint, so callers check
		// isHistoryExisted before addHistory.
		db.execSQL(createHistoryTable);
	}

	/**
	 * Raising DB_VERSION runs this, which leaves the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Not required as at version 1
	}

	private SQLiteDatabase getWDB() {
		return this.getWritableDatabase();
	}

	private SQLiteDatabase getRDB() {
		return this.getReadableDatabase();
	}
	
	/**
	 * Delete all recent history
	 */
	public void clearHistory() {
		db = getWDB();
		db.delete(TABLE_HISTORY, null, null);
		db.close();
	}
	
	/**
	 * Add a new recent item to database
	 * @param country
	 * @param language
	 */
	public void addHistory(String country, String language) {
		db = getWDB();
		ContentValues values = new ContentValues();
		values.put(COLUMN_COUNTRY, country);
		values.put(COLUMN_LANGUAGE, language);
		db.insert(TABLE_HISTORY, null, values);
		db.close();
	}

	/**
	 * Load all recent history
	 * @param count
	 * 		Number count needs to be loaded
	 * @return Recent history list
	 */
	public ArrayList<RecentItem>  getAllHistory(int count) {
		this.db = getRDB();
		ArrayList<RecentItem> list = new ArrayList<RecentItem>();
		// count is put into the SQL text directly; rows come back newest first.
		String sql = "SELECT " + COLUMN_COUNTRY + ", " + COLUMN_LANGUAGE
				+ " FROM " + TABLE_HISTORY + " ORDER BY " + COLUMN_ID
				+ " DESC LIMIT " + count;

		Cursor c = this.db.rawQuery(sql, null);

		if (c.moveToFirst()) {
			do {
				RecentItem item = new RecentItem(c.getString(0), c.getString(1));
				list.add(item);
			} while (c.moveToNext());
		}
		c.close();
		this.db.close();
		return list;
	}

	/**
	 * Check whether the combination of country and language is existed in database
	 * @return true if it exists, otherwise return false
	 */
	public boolean isHistoryExisted(String country, String language) {
		db = getRDB();
		// String.valueOf turns a null argument into the text "null", so a null code only matches
		// rows holding that text.
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_HISTORY + " WHERE ("+ COLUMN_COUNTRY + " = ?) AND ("
				+ COLUMN_LANGUAGE + " = ?)", new String[] { String.valueOf(country), String.valueOf(language) });
		boolean b = (c.getCount() > 0);
		c.close();
		db.close();
		return b;
	}
}
