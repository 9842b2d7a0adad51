/*
 * Keeps a local copy of category rows in the cate table of the SQLite database it is given.
 * addCates replaces the whole table with a new list, and getCates and getCate read rows back into
 * CateBean objects. On every read, the stored img and imgs values are appended to a fixed base
 * URL, so the table holds only the path part while callers receive full addresses.
 */
package com.ellaza.jht.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellaza.jht.app.bean.CateBean;

import java.util.ArrayList;
import java.util.List;

public class CateHandler {
	
	/**
	 * Supplied by the caller (DBManager passes its shared connection); this class never opens or
	 * closes it.
	 */
	private SQLiteDatabase mDb;
	private String tableName = "cate";
	
	public CateHandler(SQLiteDatabase db) {
		mDb = db;
	}
	
	/**
	 * add cates to table 
	 */
	public void addCates(List<CateBean> cates) {
		//delete the old rows
		mDb.delete(tableName, null, null);
		//insert cates to db
		mDb.beginTransaction();
		// The table was emptied just above, so after this call it holds exactly these cates, and
		// an empty list leaves it empty.
		for (CateBean cate : cates) {
			ContentValues cv = new ContentValues();
			cv.put("id", cate.getId());
			cv.put("img", cate.getImg());
			cv.put("ti", cate.getTi());
			cv.put("tnum", cate.getTnum());
			cv.put("tcount", cate.getCount());
			cv.put("imgs", cate.getImgs());
			mDb.insert(tableName, null, cv);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}	
	
	public List<CateBean> getCates() {
		Cursor cusor = mDb.rawQuery("SELECT * FROM " + tableName, null);
		List<CateBean> cates = new ArrayList<CateBean>();
		// moveToFirst fails on an empty table, so the caller gets an empty list, never null.
		if (cusor.moveToFirst()) {
			while (!cusor.isAfterLast()) {
				CateBean cate = new CateBean();
				cate.setId(cusor.getInt(cusor.getColumnIndex("id")));
				cate.setTi(cusor.getString(cusor.getColumnIndex("ti")));
				cate.setTnum(cusor.getInt(cusor.getColumnIndex("tnum")));
				cate.setCount(cusor.getInt(cusor.getColumnIndex("tcount")));
				cate.setImg("http://images.example/app" + cusor.getString(cusor.getColumnIndex("img")));
				cate.setImgs("http://images.example/app" + cusor.getString(cusor.getColumnIndex("imgs")));
				cates.add(cate);
				cusor.moveToNext();
			}
			cusor.close();
			return cates;
		}
		cusor.close();
		return cates;
	}
	
	/**
	 * Returns null when no row has this id; the table has no unique key, so if several rows share
	 * the id only the first one is used.
	 */
	public CateBean getCate(int cateId) {
		Cursor cusor = mDb.rawQuery("SELECT * FROM " + tableName + " WHERE id = ?", 
				new String[]{String.valueOf(cateId)});
		CateBean cate = null;
		if (cusor.moveToFirst()) {
				cate = new CateBean();
				cate.setId(cusor.getInt(cusor.getColumnIndex("id")));
				cate.setTi(cusor.getString(cusor.getColumnIndex("ti")));
				cate.setImg("http://images.example/app" + cusor.getString(cusor.getColumnIndex("img")));
				cate.setTnum(cusor.getInt(cusor.getColumnIndex("tnum")));
				cate.setCount(cusor.getInt(cusor.getColumnIndex("tcount")));
				cate.setImgs("http://images.example/app" + cusor.getString(cusor.getColumnIndex("imgs")));
		}
		cusor.close();
		return cate;
	}
}
