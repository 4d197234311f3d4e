package com.torlevex.lib_modules.db.inf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlevex.lib_modules.db.LullabyTable;

/**
 * The app's SQLite database (babysound.db). Open one per task and close it when done.
 */
public class DBHandler extends SQLiteOpenHelper {

	private static final String DB_NAME = "babysound.db";
	private static final int DB_VERSION = 1;

	public DBHandler(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(LullabyTable.CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists, so there is nothing to migrate.
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String whereClause) {
		return getWritableDatabase().update(table, values, whereClause, null);
	}

	/**
	 * Every row of the table, with the given columns, in the given order.
	 */
	public Cursor query(String table, String[] columns, String orderBy) {
		return getReadableDatabase().query(table, columns, null, null, null, null, orderBy);
	}
}
