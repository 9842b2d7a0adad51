/*
 * Activity with no layout and no behaviour beyond the base onCreate.
 */
package com.ellaza.jht.app.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 跳转页
 */
public class VectoringActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
