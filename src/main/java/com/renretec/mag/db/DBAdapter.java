/*
 * Opens the app's SQLite database with a subscription table and a like table, and wraps the query,
 * insert, update and delete calls used on it. A caller first opens a handle with openWritableDB or
 * openReadableDB. Each data method reopens that handle if it has been closed, and close releases
 * it. A version change drops both tables and recreates them, losing every stored row.
 */
package com.renretec.mag.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renretec.mag.db.LikeDao.LikeCol;
import com.renretec.mag.db.SubscriptionDao.SubscriptionCol;

class DBAdapter extends SQLiteOpenHelper {

	public final static String DATABASE_NAME = "leho.db";

	/**
	 * Raising this number makes the next open call onUpgrade, which drops all stored data.
	 */
	public final static int DATABASE_VERSION = 1;

	private final String CREATE_SUBSCRIPTION_TABLE = "CREATE TABLE "
			+ SubscriptionCol.TABLE_NAME + "("
			+ SubscriptionCol._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ SubscriptionCol.GRAND_ID + " TEXT, "
			+ SubscriptionCol.PARENT_ID + " TEXT, "
			+ SubscriptionCol.PARENT_NAME + " TEXT, "
			+ SubscriptionCol.TAG_ID + " TEXT, "
			+ SubscriptionCol.TAG_NAME + " TEXT, "
			+ SubscriptionCol.EXT_DATA_0 + " TEXT, "
			+ SubscriptionCol.EXT_DATA_1 + " TEXT, "
			+ SubscriptionCol.EXT_DATA_2 + " TEXT"
			+ ");";
	
	private final String CREATE_LIKE_TABLE = "CREATE TABLE "
			+ LikeCol.TABLE_NAME + "("
			+ LikeCol._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ LikeCol.POST_ID + " TEXT, "
			+ LikeCol.JSON + " TEXT, "
			+ LikeCol.USER_ID + " TEXT, "
			+ LikeCol._COUNT + " TEXT, "
			+ LikeCol.EXT_DATA_0 + " TEXT, "
			+ LikeCol.EXT_DATA_1 + " TEXT, "
			+ LikeCol.EXT_DATA_2 + " TEXT"
			+ ");";
	
	/**
	 * Null until openWritableDB or openReadableDB runs. The data methods dereference it, so
	 * calling them first throws NullPointerException.
	 */
	private SQLiteDatabase mDB;

	public DBAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created in one transaction, so a failed statement leaves neither table
		// behind.
		db.beginTransaction();
		try {
			db.execSQL(CREATE_SUBSCRIPTION_TABLE);
			db.execSQL(CREATE_LIKE_TABLE);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// The rethrow makes the framework's open call fail. setTransactionSuccessful was
			// skipped, so endTransaction rolls the transaction back.
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The old and new versions are ignored. Any upgrade drops both tables and rebuilds them
		// inside one transaction.
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS " + SubscriptionCol.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LikeCol.TABLE_NAME);
			onCreate(db);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			throw e;
		} finally {
			db.endTransaction();
		}
	}
	
	public void openWritableDB() throws SQLException {
		mDB = getWritableDatabase();
	}
	
	public void openReadableDB() throws SQLException {
		mDB = getReadableDatabase();
	}

	@Override
	public void close() {
		// Closes only the handle held in mDB. A later data call reopens it through the isOpen
		// check.
		if (mDB != null)
			mDB.close();
	}
	
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		// Reopens read-only, so a handle that was closed after openWritableDB comes back readable
		// only for this query.
		if (!mDB.isOpen())
			mDB = getReadableDatabase();
		return mDB.rawQuery(sql, selectionArgs);
	}
	
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		if (!mDB.isOpen())
			mDB = getWritableDatabase();
		// True when at least one row was deleted.
		return mDB.delete(table, whereClause, whereArgs) > 0;
	}
	
	public long insert(String table, String nullColumnHack, ContentValues cv) {
		if (!mDB.isOpen())
			mDB = getWritableDatabase();
		// Returns the new row id, or -1 when SQLiteDatabase.insert reports an error.
		return mDB.insert(table, nullColumnHack, cv);
	}
	
	public int update(String table, ContentValues cv, String whereClause, String[] whereArgs) {
		if (!mDB.isOpen())
			mDB = getWritableDatabase();
		// Returns the number of rows changed. 0 means no row matched whereClause.
		return mDB.update(table, cv, whereClause, whereArgs);
	}
}
