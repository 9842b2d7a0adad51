/*
 * Stores product lists in the pro table, split by a type number. addPros replaces only the rows of
 * one type, and getPros reads back the rows of one type as ProductBean objects. Image paths get a
 * fixed base URL prepended on read, and the three price columns are read as floats.
 */
package com.ellaza.jht.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellaza.jht.app.bean.ProductBean;

import java.util.ArrayList;
import java.util.List;

/**
 * handle products in database
 *
 */
public class ProHandler {
	private SQLiteDatabase mDb;
	private String tableName = "pro";
	
	public ProHandler(SQLiteDatabase db) {
		mDb = db;
	}
	
	/**
	 * add pros to table 
	 */
	public void addPros(int type, List<ProductBean> pros) {
		//delete the old rows of this type
		mDb.delete(tableName, "type = ?", new String[]{String.valueOf(type)});
		//insert pros to db
		mDb.beginTransaction();
		// Every row written here gets the same type, and rows of other types stay.
		for (ProductBean p : pros) {
			ContentValues cv = new ContentValues();
			cv.put("type", type);
			cv.put("id", p.getId());
			cv.put("ti", p.getTi());
			cv.put("img", p.getImg());
			cv.put("con", p.getCon());
			cv.put("dpri", p.getDpri());
			cv.put("fpri", p.getFpri());
			cv.put("num", p.getNum());
			cv.put("pri", p.getPri());
			mDb.insert(tableName, null, cv);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}	
	
	/**
	 * Example: after addPros(2, list) and then addPros(1, other), getPros(2) still returns the
	 * rows from list while getPros(1) returns only the rows from other; addPros(3, empty list)
	 * leaves no type 3 rows, so getPros(3) returns an empty list.
	 */
	public List<ProductBean> getPros(int type) {
		Cursor cusor = mDb.rawQuery("SELECT * FROM " + tableName + " WHERE type = ?", 
				new String[]{String.valueOf(type)});
		List<ProductBean> pros = new ArrayList<ProductBean>();
		if (cusor.moveToFirst()) {
			while (!cusor.isAfterLast()) {
				ProductBean p = new ProductBean();
				p.setId(cusor.getInt(cusor.getColumnIndex("id")));
				p.setTi(cusor.getString(cusor.getColumnIndex("ti")));
				p.setCon(cusor.getString(cusor.getColumnIndex("con")));
				p.setDpri(cusor.getFloat(cusor.getColumnIndex("dpri")));
				p.setFpri(cusor.getFloat(cusor.getColumnIndex("fpri")));
				p.setImg("http://images.example/app" + cusor.getString(cusor.getColumnIndex("img")));
				p.setNum(cusor.getInt(cusor.getColumnIndex("num")));
				p.setPri(cusor.getFloat(cusor.getColumnIndex("pri")));
				pros.add(p);
				cusor.moveToNext();
			}
			cusor.close();
			return pros;
		}
		cusor.close();
		return pros;
	}
}
