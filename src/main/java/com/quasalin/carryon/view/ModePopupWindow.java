/*
 * Shows a fixed five-choice mode menu under an anchor view; each tap hands a fixed index to the
 * callback and then closes the popup. The constructor inflates the layout, finds the five text
 * views and then wires their listeners, so findView has to run before setListener; show() displays
 * the menu.
 */
package com.quasalin.carryon.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quasalin.carryon.R;

public class ModePopupWindow extends PopupWindow {

	private LayoutInflater mInflater;

	private View mContentView;
	private Activity mContext;

	private View mView;
	private OnItemClickCallBack mOnItemClickCallBack;

	private TextView mTVAuto;
	private TextView mTVDehumidifier;
	private TextView mTVCool;
	private TextView mTVBlast;
	private TextView mTVHeat;

	public ModePopupWindow(Activity context, View view, OnItemClickCallBack onItemClickCallBack) {
		// The anchor serves as the first content view here and is replaced by setContentView
		// below.
		super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mView = view;
		mContentView = mInflater.inflate(R.layout.layout_mode_popwindow, null);
		setContentView(mContentView);
		findView();
		mOnItemClickCallBack = onItemClickCallBack;
		setListener();
		// The transparent background together with focusability lets an outside touch or the back
		// key close the popup on older platform versions.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setFocusable(true);
	}

	private void findView() {
		mTVAuto = (TextView) mContentView.findViewById(R.id.tv_auto);
		mTVDehumidifier = (TextView) mContentView.findViewById(R.id.tv_dehumidifier);
		mTVCool = (TextView) mContentView.findViewById(R.id.tv_cool);
		mTVBlast = (TextView) mContentView.findViewById(R.id.tv_blast);
		mTVHeat = (TextView) mContentView.findViewById(R.id.tv_heat);
	}

	private void setListener() {
		// Indices are menu positions: auto 0, dehumidifier 1, cool 2, blast 3, heat 4; turning
		// them into device mode values is left to the callback.
		mTVAuto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null callback is allowed; the tap still closes the popup.
				if (mOnItemClickCallBack != null) {
					mOnItemClickCallBack.onClick(0);
				}
				dismiss();
			}
		});

		mTVDehumidifier.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemClickCallBack != null) {
					mOnItemClickCallBack.onClick(1);
				}
				dismiss();
			}
		});

		mTVCool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemClickCallBack != null) {
					mOnItemClickCallBack.onClick(2);
				}
				dismiss();
			}
		});

		mTVBlast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemClickCallBack != null) {
					mOnItemClickCallBack.onClick(3);
				}
				dismiss();
			}
		});

		mTVHeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemClickCallBack != null) {
					mOnItemClickCallBack.onClick(4);
				}
				dismiss();
			}
		});

	}

	public void show() {
		showAsDropDown(mView, 0, 0);
	}

	public interface OnItemClickCallBack {
		public void onClick(int position);
	}
}
