/*
 * Caches focus ad rows in the focusAd table. addFocusAds replaces all rows with a new list inside
 * one transaction, and getFocusAds reads them back, prefixing each stored img path with a fixed
 * base URL while lnk is returned as stored.
 */
package com.ellaza.jht.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellaza.jht.app.bean.FocusAdBean;

import java.util.ArrayList;
import java.util.List;

public class FocusAdHandler {
	
	private SQLiteDatabase mDb;
	private String tableName = "focusAd";
	
	public FocusAdHandler(SQLiteDatabase db) {
		mDb = db;
	}
	
	/**
	 * add focusAd to table 
	 */
	public void addFocusAds(List<FocusAdBean> ads) {
		//delete the old rows
		mDb.delete(tableName, null, null);
		//insert focusAd to db
		mDb.beginTransaction();
		// Because the table was emptied just above, the stored rows match this list exactly; an
		// empty list leaves no rows.
		for (FocusAdBean ad : ads) {
			ContentValues cv = new ContentValues();
			cv.put("lnk", ad.getLnk());
			cv.put("img", ad.getImg());
			cv.put("inid", ad.getInid());
			cv.put("type", ad.getType());
			mDb.insert(tableName, null, cv);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}	
	
	public List<FocusAdBean> getFocusAds() {
		Cursor cusor = mDb.rawQuery("SELECT * FROM " + tableName, null);
		List<FocusAdBean> ads = new ArrayList<FocusAdBean>();
		// moveToFirst fails on an empty table, so an empty list is returned rather than null.
		if (cusor.moveToFirst()) {
			while (!cusor.isAfterLast()) {
				FocusAdBean ad = new FocusAdBean();
				ad.setLnk((cusor.getString(cusor.getColumnIndex("lnk"))));
				ad.setImg("http://images.example/app" + cusor.getString(cusor.getColumnIndex("img")));
				ad.setType(cusor.getInt(cusor.getColumnIndex("type")));
				ad.setInid(cusor.getInt(cusor.getColumnIndex("inid")));
				ads.add(ad);
				cusor.moveToNext();
			}
			cusor.close();
			return ads;
		}
		cusor.close();
		return ads;
	}
}
