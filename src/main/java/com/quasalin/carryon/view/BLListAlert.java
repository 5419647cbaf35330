package com.quasalin.carryon.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * List dialog: shows the items and passes the index of the tapped one to OnAlertSelectId.
 */
public class BLListAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * Shows no exit button and has no cancel listener. Back or a touch outside still closes the
	 * list.
	 */
	public static Dialog showAlert(Context context, String title, String[] items, OnAlertSelectId alertDo) {
		return showAlert(context, title, items, null, alertDo, null);
	}

	/**
	 * @param title dialog title, null for none
	 * @param exit text of a button that cancels the dialog, null for no button (Back still cancels)
	 * @param cancelListener called when the dialog is cancelled, may be null
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items of the tapped row. The list closes itself after
				// the tap.
				alertDo.onClick(which);
			}
		});
		if (exit != null) {
			builder.setNegativeButton(exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		// May be null. Back, a touch outside and the exit button all cancel, so all three reach
		// this listener.
		builder.setOnCancelListener(cancelListener);
		AlertDialog dialog = builder.create();
		// A touch outside cancels the dialog, so cancelListener runs and alertDo does not.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
}
