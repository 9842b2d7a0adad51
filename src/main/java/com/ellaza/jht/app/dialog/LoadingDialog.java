/*
 * Builds a loading dialog from the dialog_loading layout, with tip text that setMessage can
 * change; AuthorizeDialog shows one while its page loads.
 */
package com.ellaza.jht.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.jht.app.R;

public class LoadingDialog extends Dialog {

	private TextView tipTextView;
	
	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		LinearLayout layout=(LinearLayout) contentView.findViewById(R.id.dialog_view);
		tipTextView = (TextView) contentView.findViewById(R.id.TextView_dlg_loading_msg);
		setCancelable(false);
		setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// This later call overrides the earlier setCancelable(false), so the back key can dismiss
		// the dialog.
		setCancelable(true);
	}
	
	public void setMessage(String msg) {
		tipTextView.setText(msg);
	}
	
}
