/*
 * Creates the local SQLite database with the focusAd, cate and pro tables that the handler classes
 * in this package read and write; DBManager uses it to open the writable database.
 */
package com.ellaza.jht.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * database helper class
 */
public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file to decide
	 * whether onCreate or onUpgrade runs.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "myt";
	
	private final String FOCUS_AD_TABLE_CREATE = "create table if not exists focusAd (lnk text, img text, inid integer, type integer)";
	private final String Cate_TABLE_CREATE = "create table if not exists cate (id integer, imgs text, img text, ti text, tnum integer, tcount integer)";
	private final String Pro_TABLE_CREATE = "create table if not exists pro(type integer, id integer, ti text,num integer, dpri integer, img text,pri integer, con text, fpri integer)";
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Runs when the database file is first created; the if-not-exists clauses make a repeated run
	 * leave existing tables untouched.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(FOCUS_AD_TABLE_CREATE);
		db.execSQL(Cate_TABLE_CREATE);
		db.execSQL(Pro_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
