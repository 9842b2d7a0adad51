/*
 * Hands out handlers over one shared writable database, rebuilding the singleton whenever the
 * static connection is missing or closed.
 */
package com.ellaza.jht.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	
	private DBHelper dbHelper;
	private static SQLiteDatabase db;
	private static DBManager instance;
	
	private DBManager(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		} 
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
	}
	
	public static DBManager getInstance(Context context) {
		if (instance == null || db == null || !db.isOpen()) {
			instance = new DBManager(context);
		}
		return instance;
	}
	
	/**
	 * Each getter returns a new handler, but all of them wrap the same static db, so they share
	 * one connection and its transactions.
	 */
	public FocusAdHandler getFocusAdHandler() {
		return new FocusAdHandler(db);
	}
	
	public CateHandler getCateHandler() {
		return new CateHandler(db);
	}
	
	public ProHandler getProHandler() {
		return new ProHandler(db);
	}
}
