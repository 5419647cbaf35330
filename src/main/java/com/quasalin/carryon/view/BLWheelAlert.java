package com.quasalin.carryon.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quasalin.carryon.R;

/**
 * Dialog with one wheel over a list of texts; the confirm button passes the chosen index to
 * OnAlertClick.
 */
public class BLWheelAlert {

	public interface OnAlertClick {
		void onClick(int position);
	}

	/**
	 * @param titleId string resource of the title, 0 for none
	 * @param start index shown first, clamped into the list
	 */
	public static Dialog showTextAlert(Context context, int titleId, int start, final String[] items,
			final OnAlertClick alertClick) {
		final Dialog dialog = new Dialog(context, R.style.BLTheme_Dialog);
		dialog.setContentView(R.layout.dialog_wheel_alert);
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		if (titleId != 0) {
			title.setText(titleId);
		} else {
			title.setVisibility(View.GONE);
		}

		final WheelView wheel = (WheelView) dialog.findViewById(R.id.value_list);
		wheel.setAdapter(new WheelAdapter() {
			@Override
			public int getItemsCount() {
				return items.length;
			}

			@Override
			public String getItem(int index) {
				return items[index];
			}

			@Override
			public int getMaximumLength() {
				// Widest text in characters. items must not hold null, or this loop throws.
				int max = 0;
				for (String item : items) {
					max = Math.max(max, item.length());
				}
				return max;
			}
		});
		// Clamped: start 7 with 5 items shows index 4, and -2 shows 0. An empty array gives 0,
		// which the wheel ignores.
		wheel.setCurrentItem(Math.max(0, Math.min(start, items.length - 1)));

		dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Reads the wheel as it stands. A fling still running reports the item it has
				// reached so far.
				alertClick.onClick(wheel.getCurrentItem());
			}
		});
		// Back and a touch outside close the dialog without calling alertClick.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
}
