/*
 * Shows a drop-down menu under an anchor view, built from parallel arrays of icon and text
 * resource ids; tapping a row hands its position to the callback and then closes the popup. The
 * constructor inflates the layout, finds the list, stores arrays and callback, then attaches
 * adapter and listener, and show() displays it.
 */
package com.quasalin.carryon.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quasalin.carryon.R;

public class BLPopupWindow extends PopupWindow {

	private LayoutInflater mInflater;

	private View mContentView;
	private Activity mContext;
	private ListView mLVPopwindow;

	private View mView;
	private int[] mDrawLefts;// 每个对应的图标
	private int[] mTexts;
	private OnItemClickCallBack mOnItemClickCallBack;

	public BLPopupWindow(Activity context, View view, int[] draws, int[] texts, OnItemClickCallBack onItemClickCallBack) {
		// The anchor is passed to super as the first content view; setContentView below replaces
		// it.
		super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mView = view;
		mContentView = mInflater.inflate(R.layout.layout_popwindow, null);
		setContentView(mContentView);
		findView();
		mDrawLefts = draws;
		mTexts = texts;
		mOnItemClickCallBack = onItemClickCallBack;
		// The list asks the adapter for its count as soon as it is attached, so mTexts must
		// already be set here.
		mLVPopwindow.setAdapter(new PopAdapter());
		setListener();
		// A background, even a transparent one, plus focusability lets an outside touch or the
		// back key close the popup on older platform versions.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setFocusable(true);
	}

	private void findView() {
		mLVPopwindow = (ListView) mContentView.findViewById(R.id.lv_popwindow);
	}

	private void setListener() {
		mLVPopwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnItemClickCallBack != null) {
					mOnItemClickCallBack.onClick(position);
				}
				dismiss();
			}
		});
	}

	public void show() {
		showAsDropDown(mView, 0, 0);
	}

	private class PopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count comes from mTexts alone; mDrawLefts needs at least as many entries or
			// getView fails on the missing index.
			return mTexts.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_popwindow, null);
				Hander hander = new Hander();
				hander.layoutPop = (FrameLayout) convertView.findViewById(R.id.layout_popwindow);
				hander.tvPop = (TextView) convertView.findViewById(R.id.tv_popwindow);
				convertView.setTag(hander);
			}
			Hander hander = (Hander) convertView.getTag();
			hander.tvPop.setText(mTexts[position]);
			hander.tvPop.setCompoundDrawablesWithIntrinsicBounds(mDrawLefts[position], 0, 0, 0);
			// A single row takes the first branch and gets the top selector; with two rows,
			// position 1 gets the bottom one and no row gets the middle one.
			if (position == 0) {
				hander.layoutPop.setBackgroundResource(R.drawable.pop_up_selector);
			} else if (position == getCount() - 1) {
				hander.layoutPop.setBackgroundResource(R.drawable.pop_down_selector);
			} else {
				hander.layoutPop.setBackgroundResource(R.drawable.pop_mid_selector);
			}
			return convertView;
		}

		private class Hander {
			FrameLayout layoutPop;
			TextView tvPop;
		}

	}

	public interface OnItemClickCallBack {
		public void onClick(int position);
	}
}
