/*
 * Base for data-access classes. Each instance builds its own DBAdapter from the Context and
 * forwards raw queries, inserts, updates and deletes to it. Every call runs inside a lock on that
 * adapter. The open methods turn SQLException into the checked DatabaseException. Callers open the
 * database before these operations and close it afterwards.
 */
package com.renretec.mag.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public abstract class AbstractDAO {

	protected Context mContext;
	
	private DBAdapter mDB;
	
	public AbstractDAO(Context context) {
		this.mContext = context;
		mDB = new DBAdapter(context);
	}

	/**
	 * The returned Cursor is used after the lock is released, so pass it to closeDB(Cursor) when
	 * done.
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		synchronized (mDB) {
			return mDB.rawQuery(sql, selectionArgs);
		}
	}
	
	public long insert(String table, String nullColumnHack, ContentValues cv) {
		synchronized (mDB) {
			return mDB.insert(table, nullColumnHack, cv);
		}
	}
	
	public long update(String table, ContentValues cv, String whereClause, String[] whereArgs) {
		synchronized (mDB) {
			return mDB.update(table, cv, whereClause, whereArgs);
		}
	}
	
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		synchronized (mDB) {
			return mDB.delete(table, whereClause, whereArgs);
		}
	}
	
	public void openWritableDB() throws DatabaseException {
		synchronized (mDB) {
			try {
				mDB.openWritableDB();
			} catch (SQLException e) {
				// Wrapping leaves the status at UNKNOW_STATUS.
				throw new DatabaseException(e);
			}
		}
	}
	
	public void openReadableDB() throws DatabaseException {
		synchronized (mDB) {
			try {
				mDB.openReadableDB();
			} catch (SQLException e) {
				throw new DatabaseException(e);
			}
		}
	}
	
	public void closeDB() {
		synchronized (mDB) {
			mDB.close();
		}
	}
	
	/**
	 * A null cursor is skipped. Otherwise the cursor is closed outside the lock, before the
	 * adapter.
	 */
	public void closeDB(Cursor c) {
		if (c != null)
			c.close();
		synchronized (mDB) {
			mDB.close();
		}
	}
	
	public Context getContext() {
		return mContext;
	}
}
