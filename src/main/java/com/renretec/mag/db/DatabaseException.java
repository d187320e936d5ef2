/*
 * Checked database exception that either wraps a cause, keeping the status UNKNOW_STATUS, or
 * carries a caller-given status code and message.
 */
package com.renretec.mag.db;

public class DatabaseException extends Exception{

	private static final long serialVersionUID = 8740567601464736005L;

	public static final int UNKNOW_STATUS = -1;
	
	private int mDBStatus = UNKNOW_STATUS;
	
	
	public DatabaseException(int dbStatus, String describ) {
		super(describ);
		this.mDBStatus = dbStatus;
	}
	
	public DatabaseException(Exception e){
		super(e);
	}
	
	
	public int getDatabaseStatus() {
		return mDBStatus;
	}
}
