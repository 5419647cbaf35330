package com.quasalin.carryon.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quasalin.carryon.R;

/**
 * Waiting dialog: a spinning progress bar and a message. Back cancels it; a touch outside does not.
 */
public class MyProgressDialog extends Dialog {

	private TextView mTVMessage;

	/**
	 * Private constructor; obtain dialogs through createDialog.
	 */
	private MyProgressDialog(Context context) {
		super(context, R.style.BLTheme_Dialog);
		setContentView(R.layout.my_progress_layout);
		mTVMessage = (TextView) findViewById(R.id.message);
		setCancelable(true);
		// Only Back ends the wait, so a stray tap beside the dialog does not.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Each call builds a new dialog; nothing is shared between them.
	 */
	public static MyProgressDialog createDialog(Context context) {
		return new MyProgressDialog(context);
	}

	public void setMessage(int resId) {
		mTVMessage.setText(resId);
	}
}
