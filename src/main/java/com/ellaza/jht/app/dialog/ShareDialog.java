/*
 * A bottom sheet that offers three share targets in a grid and reports the chosen one through
 * OnShareListener. The setters only store the content, web URL, title and image on the dialog.
 * They do not change the grid or the click dispatch.
 */
package com.ellaza.jht.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.ellaza.jht.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 底部弹出的分享选择框：QQ空间、腾讯微博、新浪微博
 */
public class ShareDialog extends Dialog {

	/**
	 * ICONS and NAMES are parallel: entry i gives the grid cell at position i, and that position
	 * picks the listener call in the switch. A new target needs an entry in both arrays and a new
	 * case.
	 */
	private static final int[] ICONS = { R.drawable.sns_qzone_icon, R.drawable.sns_tencent_icon, R.drawable.sns_sina_icon };
	private static final String[] NAMES = { "QQ空间", "腾讯微博", "新浪微博" };

	private OnShareListener mListener;

	// What is to be shared; the activities set it once the details have loaded.
	private String mContent, mWebUrl, mTitle, mImg;

	public ShareDialog(Context context) {
		super(context, R.style.ShareDialog);
		setContentView(R.layout.dialog_share);
		Window dlgWin = getWindow();
		// The window is anchored to the bottom edge and stretched to the full screen width.
		dlgWin.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dlgWin.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dlgWin.setAttributes(lp);

		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ICONS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", ICONS[i]);
			item.put("name", NAMES[i]);
			items.add(item);
		}
		GridView gridView = (GridView) findViewById(R.id.GridView_data);
		gridView.setAdapter(new SimpleAdapter(getContext(), items, R.layout.view_share_item,
				new String[] { "icon", "name" }, new int[] { R.id.ImageView_item_icon, R.id.TextView_item_title }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The sheet is dismissed before dispatch whether or not a listener is set, so with
				// no listener a tap only closes it.
				dismiss();
				if (mListener == null) {
					return;
				}
				switch (i) {
				case 0:
					mListener.onTencentZoneAuthor();
					break;
				case 1:
					mListener.onTencentWeiboAuthor();
					break;
				case 2:
					mListener.onSinaWeiboAuthor();
					break;
				}
			}
		});

		findViewById(R.id.Btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnShareListener(OnShareListener listener) {
		mListener = listener;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setWebUrl(String webUrl) {
		mWebUrl = webUrl;
	}

	// Declared with a String so that the activities' calls land here, not on Dialog.setTitle.
	public void setTitle(String title) {
		mTitle = title;
	}

	public void setImg(String img) {
		mImg = img;
	}

	public interface OnShareListener {
		void onTencentZoneAuthor();

		void onTencentWeiboAuthor();

		void onSinaWeiboAuthor();
	}
}
